package app.core

/** A playable stream found behind a live event, with the headers its host expects. */
data class StreamLink(
    val url: String,
    val referer: String? = null,
    val origin: String? = null,
    val userAgent: String? = null,
    val cookie: String? = null,
) {
    /** Links differing only in their query are the same stream. */
    val key: String get() = url.substringBefore('?')
}
