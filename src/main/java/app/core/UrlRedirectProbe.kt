/*
 * Resolves a media URL by following up to five hops. A hop can be an HTTP 3xx Location header, a
 * text body that is itself a URL, or a redirect URL extracted from a text body. The current URL
 * lives in urlRef and the content type in resultRef, so the caller reads both after probe returns,
 * including after an early stop or an error. A hop that lands on a local host ends the probe with
 * a MIME type guessed from that URL.
 */
package app.core

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * Follows HTTP redirects and redirect URLs found in text bodies, starting at [urlRef].
 * The last URL reached is left in [urlRef] and its content type in [resultRef].
 */
class UrlRedirectProbe(
    private val scope: CoroutineScope,
    private val deadlineMillis: Long,
    private val urlRef: Ref.ObjectRef<String>,
    private val userAgent: String,
    private val referer: String?,
    private val resolver: PlaybackController,
    private val resultRef: Ref.ObjectRef<String>
) {
    suspend fun probe() {
        var redirects = 0
        val maxRedirects = 5
        // The loop ends after five counted hops, once the elapsedRealtime deadline passes, or when
        // the scope is cancelled. These are checked only between hops, so a single connection is
        // bounded by the 5-second timeouts instead.
        while (redirects < maxRedirects && SystemClock.elapsedRealtime() < deadlineMillis &&
            scope.isActive) {
            var conn: HttpURLConnection? = null
            try {
                conn = (URL(urlRef.element).openConnection() as HttpURLConnection).apply {
                    // Automatic redirects are off so that each hop is counted and checked for a
                    // local host.
                    instanceFollowRedirects = false
                    connectTimeout = 5000
                    readTimeout = 5000
                    setRequestProperty("User-Agent", userAgent)
                    // The whole body is requested from the first byte, so a server may answer 206
                    // instead of 200. Both codes are accepted below.
                    setRequestProperty("Range", "bytes=0-")
                    if (referer != null && referer.isNotBlank()) setRequestProperty("Referer", referer)
                }
                conn.connect()
                val code = conn.responseCode
                if (code in 300..399) {
                    val location = conn.getHeaderField("Location")
                    // A 3xx response without a Location header ends the probe, leaving urlRef at
                    // the URL that returned it.
                    if (location != null && location.isNotEmpty()) {
                        urlRef.element = resolver.resolveUrl(urlRef.element, location)
                        redirects++
                        if (resolver.isLocalHost(urlRef.element)) {
                            resultRef.element = resolver.guessMimeType(urlRef.element)
                            return
                        }
                        continue
                    }
                    return
                }
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                    val contentType = conn.contentType ?: ""
                    resultRef.element = contentType
                    // A content type that inferMimeType recognises is final, so its body is never
                    // read.
                    if (resolver.inferMimeType("", contentType) != null) return

                    val lower = resultRef.element.lowercase()
                    // Only plain text, HTML or a missing content type causes the body to be read
                    // in search of a further URL.
                    if (lower.contains("text/plain") || lower.contains("text/html") || lower.isEmpty()) {
                        val body = resolver.readBody(conn)
                        val redirectUrl = resolver.extractRedirectUrl(body)
                        when {
                            body.startsWith("http") && !body.contains("\n") && body.length < 2048 -> {
                                urlRef.element = body
                                redirects++
                                if (resolver.isLocalHost(urlRef.element)) {
                                    resultRef.element = resolver.guessMimeType(urlRef.element)
                                    return
                                }
                                continue
                            }
                            redirectUrl != null -> {
                                urlRef.element = resolver.resolveUrl(urlRef.element, redirectUrl)
                                redirects++
                                if (resolver.isLocalHost(urlRef.element)) {
                                    resultRef.element = resolver.guessMimeType(urlRef.element)
                                    return
                                }
                                continue
                            }
                            else -> return
                        }
                    }
                    return
                }
                // Any other status, such as 404, ends the probe with urlRef left unchanged.
                return
            } catch (e: Exception) {
                // Any failure, whether in connecting, parsing the URL or reading the body, ends
                // the probe with whatever urlRef and resultRef hold at that point.
                return
            } finally {
                // This runs on every continue and return as well, so each hop's connection is
                // released before the next one opens.
                conn?.disconnect()
            }
        }
    }
}
