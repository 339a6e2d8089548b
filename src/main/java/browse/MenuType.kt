package browse

/** The top navigation entries; type is the key that the navigation streams carry. */
enum class MenuType(val type: String) {
    /**
     * The home menu row lists these in declaration order, named by type.
     */
    HOME("Home"),
    LIVE_TV("Live TV"),
    MOVIES("Movies"),
    SHOWS("Series")
}
