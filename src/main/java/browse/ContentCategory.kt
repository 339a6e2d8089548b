package browse

/** What a row holds. */
enum class ContentCategory {
    MENU,
    /**
     * Item selections report CHANNEL and show groups carry SHOW, as the view-model test checks.
     */
    CHANNEL,
    VOD,
    SHOW
}
