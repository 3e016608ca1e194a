/*
 * Works out which URL and MIME type to return for a link. Proxy URLs and URLs matching known
 * stream patterns return at once, with no network work. Anything else goes to a content-type probe
 * capped at eight seconds, which can rewrite both the URL and the header value through shared Ref
 * holders. The result is then mapped to a MIME type, with HLS as the last fallback.
 */
package app.core

import android.os.SystemClock
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull

class FetchHtmlStreamLambda(
    private val url: String,
    private val resolver: StreamPlayer,
    private val userAgent: String?,
    private val referer: String?,
) {
    /**
     * Returns (url, mimeType). If the probe sets nothing, the original URL and empty content type
     * fall through every check and come back as "application/x-mpegURL".
     */
    suspend operator fun invoke(): Pair<String, String> {
        val urlLower = url.lowercase()
        // Already a proxy URL → guess MIME
        if (resolver.isProxyUrl(url)) return url to resolver.guessMimeType(url)
        // Known stream URL patterns → guess MIME from the URL (.ts is MPEG-TS, the rest HLS)
        if (urlLower.contains("/live/") || urlLower.contains("get.php") || urlLower.contains("output=")) {
            return url to resolver.guessMimeType(url)
        }

        // Probe for up to 8 seconds; the probe may update the URL and content type
        val resolvedUrl = Ref.ObjectRef<String>()
        resolvedUrl.element = url
        val contentType = Ref.ObjectRef<String>()
        contentType.element = ""
        val effectiveUa = userAgent?.takeIf { it.isNotBlank() }
            ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
        // The same eight-second budget also goes to the probe as an absolute elapsedRealtime
        // deadline, alongside the timeout given to runWithTimeout.
        val deadline = SystemClock.elapsedRealtime() + 8000L
        withTimeoutOrNull(8000L) {
            StreamUrlResolveCoroutine(deadline, resolvedUrl, resolver, contentType, effectiveUa, referer).resolve(this)
        }

        val finalUrl = resolvedUrl.element
        // If resolved URL is a proxy, it's a stream
        if (resolver.isProxyUrl(finalUrl)) return finalUrl to resolver.guessMimeType(finalUrl)

        val mimeFromHeader = resolver.resolveMimeType(contentType.element)
        if (mimeFromHeader != null) return finalUrl to mimeFromHeader
        // Checked only after resolveMimeType returns null, so a header it recognises takes
        // precedence over this HTML test.
        if (contentType.element.lowercase().contains("text/html")) return finalUrl to "text/html"
        return finalUrl to "application/x-mpegURL"
    }
}
