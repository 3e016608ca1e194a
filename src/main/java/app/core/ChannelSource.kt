/*
 * Describes one playable channel stream: its name and URL, plus an optional user agent, referrer
 * and DRM settings.
 */
package app.core

data class ChannelSource(
    val name: String,
    val url: String,
    val userAgent: String? = null,
    val referrer: String? = null,
    val drmLicenseUrl: String? = null,
    val drmScheme: String? = null,
    val id: String = "",
    val channelId: String = "",
    val sortOrder: Int = 0,
    val isActive: Boolean = true,
    val origin: String? = null,
    val cookie: String? = null,
    /** Accept header the stream wants; it also hints the stream type (e.g. mpegurl, dash). */
    val acceptHeader: String? = null,
) {
    val referer: String? get() = referrer
}
