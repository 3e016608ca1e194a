package app.core

/** One player a French Dub page lists: its host name (e.g. "uqload") and its page URL. */
data class SourceEntry(
    val host: String,
    val url: String,
)
