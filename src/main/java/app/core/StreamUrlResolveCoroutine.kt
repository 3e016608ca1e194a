/*
 * Follows a stream URL hop by hop and writes the current URL and the last content type into the
 * shared refs. Each pass sends a GET with automatic redirects turned off. HTTP redirects, bare
 * URLs in a text body and links the resolver finds in text or HTML all count as hops. The loop
 * stops after five hops, at the deadline, when the scope stops being active, on a proxy URL, on a
 * recognised type, or on any error.
 */
package app.core

import android.os.SystemClock
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Resolves the final playable URL by following redirects with a GET request,
 * reading the content type and following URLs given in plain-text or HTML bodies.
 */
class StreamUrlResolveCoroutine(
    private val deadlineMillis: Long,
    private val urlRef: Ref.ObjectRef<String>,
    private val resolver: StreamPlayer,
    private val contentTypeRef: Ref.ObjectRef<String>,
    private val userAgent: String,
    private val referer: String?,
) {
    fun resolve(scope: CoroutineScope) {
        var redirects = 0
        // Redirects starts at 0 and grows by one per hop, so the condition fails after the fifth
        // hop.
        sLoop@while (redirects < 5 && SystemClock.elapsedRealtime() < deadlineMillis && scope.isActive) {
            var m3UaConn: HttpURLConnection? = null
            try {
                val conn = (URL(urlRef.element!!).openConnection() as HttpURLConnection).also { m3UaConn = it }.apply {
                    requestMethod = "GET"; instanceFollowRedirects = false
                    connectTimeout = 6000; readTimeout = 8000
                    setRequestProperty("User-Agent", userAgent)
                    if (!referer.isNullOrBlank()) setRequestProperty("Referer", referer)
                    setRequestProperty("Accept", "*/*")
                    // Asks for the whole body from the first byte; servers honouring it answer 206,
                    // others 200, and both are accepted.
                    setRequestProperty("Range", "bytes=0-")
                }
                conn.connect()
                val code = conn.responseCode
                when {
                    code in 300..399 -> {
                        // If a redirect has no Location, the loop ends and the current URL is
                        // kept. Otherwise the resolver combines Location with the current URL.
                        val loc = conn.getHeaderField("Location") ?: break
                        urlRef.element = resolver.resolveUrl(urlRef.element!!, loc)
                        redirects++
                        if (resolver.isProxyUrl(urlRef.element!!)) break@sLoop
                    }
                    code != 200 && code != 206 -> break@sLoop
                }
                // Only a redirect reaches this point with a code outside 2xx, so the loop goes on
                // to the next hop. The finally block still disconnects the old connection.
                if (code !in 200..299) continue
                contentTypeRef.element = conn.contentType ?: ""
                if (resolver.resolveMimeType(contentTypeRef.element) != null) break@sLoop
                // Only a text, HTML or unlabelled body is read for a further URL. Any other type
                // ends the search and keeps that type in the ref.
                if (!contentTypeRef.element!!.lowercase().let { it.contains("text/plain") || it.contains("text/html") || it.isEmpty() }) break@sLoop
                val body = resolver.readResponseBody(conn)
                val redir = resolver.extractRedirectUrl(body)
                when {
                    // A body on a single line that starts with http and is shorter than 1024
                    // characters is used directly as the next URL.
                    body.startsWith("http") && !body.contains("\n") && body.length < 1024 -> {
                        urlRef.element = body; redirects++
                        if (resolver.isProxyUrl(urlRef.element!!)) break@sLoop
                    }
                    redir != null -> {
                        urlRef.element = resolver.resolveUrl(urlRef.element!!, redir); redirects++
                        if (resolver.isProxyUrl(urlRef.element!!)) break@sLoop
                    }
                    else -> break@sLoop
                }
            } catch (e: Exception) {
                // Any failure, such as a timeout or a malformed URL, ends the search and leaves
                // the last URL reached in the ref.
                break@sLoop
            } finally { m3UaConn?.disconnect() }
        }
    }
}
