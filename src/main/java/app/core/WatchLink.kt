package app.core

/** A video found by a site search: its id and the search page it was found on (sent as Referer). */
data class WatchLink(
    val videoId: String,
    val searchUrl: String,
)
