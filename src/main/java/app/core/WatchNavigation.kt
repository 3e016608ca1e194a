package app.core

/** One-shot request to open the player for a history item. */
data class WatchNavigation(
    val mediaType: String,
    val mediaId: Int,
    val title: String,
)
