/*
 * Reads the saved live, movie and series category names from one private preferences file.
 */
package com.ixsalin.iptv.android;

import android.content.Context;
import android.content.SharedPreferences;

/** The saved category names that the rows are built from; an unset one reads "". */
public class PrefManager {

    /**
     * Tests open this same file by name to seed categories, so the name and the keys below must
     * stay in step with them.
     */
    public static final String PREFS_NAME = "settings";
    public static final String KEY_LIVE_CATEGORY = "live_category";
    public static final String KEY_VOD_CATEGORY = "vod_category";
    public static final String KEY_SERIES_CATEGORY = "series_category";

    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        // Every getter reads this one handle, so values saved elsewhere under these keys are seen
        // on the next read.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getLiveCategory() {
        return preferences.getString(KEY_LIVE_CATEGORY, "");
    }

    public String getVodCategory() {
        return preferences.getString(KEY_VOD_CATEGORY, "");
    }

    public String getSeriesCategory() {
        return preferences.getString(KEY_SERIES_CATEGORY, "");
    }
}
