// Stand-in for Kotlin's listOf, under the obfuscated name that ContentRefreshTask uses; it hands on to the standard library.
package gr

object y_2 {

    /** listOf */
    fun <T> M(vararg elements: T): List<T> = listOf(*elements)
}
