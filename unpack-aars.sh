#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project folder. Unpacks the AARs that maven-dependency-plugin
# copied to target/aars and target/aars-test, generates R for the app and every AAR package with aapt,
# compiles R, and unzips the AAR classes into target/classes (test-only ones into target/test-classes).
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
packages=()
for aar in $t/aars/*.aar $t/aars-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        $t/aars-test/*) out=$t/test-classes ;;
        *)
            out=$t/classes
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            if [ -d "$dir/res" ]; then
                # aapt 1 reads neither <id name=".."/> nor the lStar attribute that framework-res 29 lacks
                find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                    -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
                res+=(-S "$dir/res")
            fi
            ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$out"
    fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
