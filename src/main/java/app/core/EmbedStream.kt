package app.core

/** A stream found on an embed page; the page is sent as its referer. */
data class EmbedStream(
    val streamUrl: String,
    val referer: String,
) {
    val url: String get() = streamUrl
}
