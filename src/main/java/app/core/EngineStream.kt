/*
 * Holds one resolved stream parsed from JSON and maps it onto the app's VideoLink for playback.
 */
package app.core

import com.google.gson.annotations.SerializedName
import norrarix.ott.data.remote.aflaam.VideoLink

data class EngineStream(
    @SerializedName("quality") val quality: Int,
    @SerializedName("url") val url: String,
    @SerializedName("format") val format: String,
    @SerializedName("cookie") val cookie: String? = null,
    @SerializedName("referer") val referer: String?,
    @SerializedName("origin") val origin: String?,
    @SerializedName("user_agent") val userAgent: String?,
    @SerializedName("extra_headers") val extraHeaders: Map<String, String>?,
    val label: String?,
    val provider: String?,
    val subtitleUrl: String? = null,
    val isAlreadyArabic: Boolean = false
) {
    /**
     * Returns a modified copy and leaves this instance unchanged.
     */
    fun withSubtitleUrl(subtitleUrl: String?): EngineStream =
        copy(subtitleUrl = subtitleUrl)

    /**
     * The quality text is the label when it is non-blank, or else the number plus "p", so quality
     * 720 with no label becomes "720p". The format field is not carried over.
     */
    fun toVideoLink(): VideoLink = VideoLink(
        quality = label?.takeIf { it.isNotBlank() } ?: "${quality}p",
        url = url,
        cookie = cookie,
        referer = referer,
        origin = origin,
        userAgent = userAgent,
        extraHeaders = extraHeaders,
        provider = provider,
        subtitleUrl = subtitleUrl,
        isAlreadyArabic = isAlreadyArabic
    )
}
