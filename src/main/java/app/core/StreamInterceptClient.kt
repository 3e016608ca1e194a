/*
 * Drives a WebView that loads a player page. When the page finishes, it injects a hook script. It
 * answers YouTube-related requests with empty bodies. For each .m3u8 request seen while callback
 * is still false, it fetches that playlist itself, turns its variants into EngineStream entries
 * sorted by height, and reports them through WebViewSourceResolver.completeOnce. Other same-host
 * subresource GETs, except /_next/static/ paths, are fetched with provider.client, carry the
 * WebView's cookies, and are returned as WebResourceResponse objects. The callback flag, jobRef,
 * continuation and stateRef are shared with completeOnce.
 */
package app.core

import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import java.net.URL
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * Sent as the User-Agent on the playlist fetch and stored in every EngineStream, so the player
 * requests variants with the same value.
 */
private const val USER_AGENT =
    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"

// =====================================================================
//  WebView client that captures the HLS playlist for the player
// =====================================================================
class StreamInterceptClient(
    private val jobRef: Ref.ObjectRef<Job?>,
    private val callback: AtomicBoolean,
    private val referer: String,
    private val provider: PlaybackConfig,
    private val host: String?,
    private val continuation: Job,
    private val scope: CancellableContinuation<SourceResult>,
    private val stateRef: Ref.ObjectRef<WebView?>,
) : WebViewClient() {

    /**
     * The script retries every 250 ms until the page defines setupAutoHook and does nothing once
     * __norrarixHooked is set. The launched job is kept in jobRef so completeOnce receives it.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Inject the player hook once the page has loaded.
        val js = """
            (function tryHook() {
                if (window.__norrarixHooked) return;
                if (typeof window.setupAutoHook !== 'function') {
                    setTimeout(tryHook, 250);
                    return;
                }
                window.setupAutoHook(function(pls) {
                    window.onHookTriggered(pls);
                });
            })();
        """.trimIndent()
        // evaluateJavascript must run on the main thread, hence Dispatchers.Main; each finished
        // page stores its new Job in jobRef, replacing any earlier one.
        CoroutineScope(Dispatchers.Main).launch {
            view?.evaluateJavascript(js, null)
        }.also { jobRef.element = it }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // A null request gives an empty url, which matches none of the checks below, so it reaches
        // the default handling at the end.
        val url = request?.url?.toString() ?: ""

        // Block YouTube embeds and video requests with an empty response
        if (url.contains("youtube.com/embed") || url.contains("googlevideo.com") || url.contains("youtube-nocookie.com")) {
            // A zero-length text/plain body answers the request without loading anything.
            return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
        }

        // 1. Fetch the HLS master playlist directly with the HTTP client
        if (url.contains(".m3u8") && !callback.get()) {
            // The same map becomes extraHeaders of every stream built below, so variants are
            // requested with this Referer and User-Agent.
            val headers = mutableMapOf(
                "Referer" to referer,
                "User-Agent" to USER_AGENT,
            )

            val streamsList = mutableListOf<EngineStream>()

            try {
                val netReq = Request.Builder().apply {
                    url(url)
                    for ((k, v) in headers) header(k, v)
                }.build()
                // execute() blocks; shouldInterceptRequest runs off the main thread. Any failure
                // lands in the catch, keeping whatever variants were already added.
                val body = provider.client.newCall(netReq).execute()

                // use closes the response even if parsing throws; a non-2xx status adds nothing,
                // so the fallback below applies.
                body.use { bd ->
                    if (bd.isSuccessful) {
                        // Parse the master playlist into its variants
                        val m3u8Content = bd.body?.string() ?: ""
                        val lines = m3u8Content.split("\n")
                        // Carries the height from the latest STREAM-INF tag to the URI line that
                        // follows it.
                        var lastRes = 0
                        lines.forEach { line ->
                            val l = line.trim()
                            if (l.startsWith("#EXT-X-STREAM-INF")) {
                                // #EXT-X-STREAM-INF:BANDWIDTH=..., RESOLUTION=3840x2160
                                val m = Regex("RESOLUTION=\\d+x(\\d+)").find(l)
                                // For example, RESOLUTION=3840x2160 sets lastRes to 2160; a tag
                                // without RESOLUTION keeps the current value.
                                if (m != null) lastRes = m.groupValues[1].toIntOrNull() ?: 0
                            } else if (l.isNotEmpty() && !l.startsWith("#")) {
                                // That's the variant line (relative or absolute)
                                val vUrl = if (l.startsWith("http")) l
                                    else if (l.startsWith("/")) URL(URL(url), l).toString()
                                    else url.substringBeforeLast("/") + "/" + l
                                // With the playlist at /a/master.m3u8, 'v/720.m3u8' resolves to
                                // /a/v/720.m3u8 and '/v.m3u8' to /v.m3u8 on the same host; a
                                // height of 2160 gives the label 'Prime 4K 2160p', and 0 gives
                                // 'Prime 4K Auto'.
                                val qLabel = if (lastRes > 0) "${lastRes}p" else "Auto"
                                streamsList.add(EngineStream(
                                    quality = lastRes,
                                    url = vUrl, format = "hls", referer = referer, origin = provider.origin,
                                    userAgent = USER_AGENT, extraHeaders = headers, label = "Prime 4K $qLabel",
                                    provider = "Prime 4K"
                                ))
                                // Reset so that a URI line without its own preceding tag is stored
                                // with quality 0 and labelled Auto.
                                lastRes = 0
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Falls back to the playlist URL itself below
            }

            // Fallback if it's a flat stream or fails parsing
            if (streamsList.isEmpty()) {
                // Reached when the fetch fails early, the reply is unsuccessful, or the body has
                // no non-comment line; the playlist URL itself is then offered at quality 0.
                streamsList.add(EngineStream(
                    quality = 0, url = url, format = "hls", referer = referer, origin = provider.origin,
                    userAgent = USER_AGENT, extraHeaders = headers, label = "Prime 4K Auto", provider = "Prime 4K"
                ))
            }

            // Sort highest resolution first
            val sorted = streamsList.sortedByDescending { it.quality }

            // completeOnce receives the list with the highest height first; the sort is stable, so
            // equal heights keep playlist order. No return follows, so the same request still goes
            // through the same-host check below.
            WebViewSourceResolver.completeOnce(callback, continuation, jobRef, scope, provider, stateRef, StreamResult(sorted))
        }

        // 2. Replay same-host subresource requests through the HTTP client
        if (request != null && !request.isForMainFrame && request.url.host == host) {
            // Main-frame loads and requests to other hosts skip the replay and go to the default
            // handling.
            val path = request.url.path
            // A null path also passes, since only a path starting with /_next/static/ yields true
            // here.
            if (path?.startsWith("/_next/static/") != true) {
                try {
                    val method = request.method.uppercase()
                    val isSupported = method == "GET"

                    // Only GET is replayed. WebResourceRequest exposes no body, so a POST, like any
                    // other method, goes to the WebView, which sends its body.
                    if (!isSupported) return super.shouldInterceptRequest(view, request)

                    val reqBuilder = Request.Builder()
                    reqBuilder.url(request.url.toString())

                    // Copy safe headers
                    for ((key, value) in request.requestHeaders) {
                        // X-Requested-With is dropped; every other exposed header is copied, and
                        // header() replaces rather than appends.
                        if (!key.equals("X-Requested-With", ignoreCase = true)) {
                            reqBuilder.header(key, value)
                        }
                    }

                    // Sync cookies from the WebView
                    val cookie = CookieManager.getInstance().getCookie(request.url.toString())
                    // With no applicable cookie this is null or blank and no Cookie header is set;
                    // otherwise it replaces any Cookie copied above.
                    if (!cookie.isNullOrBlank()) {
                        reqBuilder.header("Cookie", cookie)
                    }

                    val netReq = reqBuilder.build()
                    // An exception here or while reading the body is swallowed by the catch, and
                    // the WebView then loads the request itself.
                    val response = provider.client.newCall(netReq).execute()

                    return response.use {
                        val type = it.header("Content-Type") ?: ""
                        // For example, 'text/html; charset=UTF-8' gives text/html and UTF-8; a
                        // missing header gives application/octet-stream and a null encoding.
                        val mimeType = type.substringBefore(';').trim().ifEmpty { "application/octet-stream" }
                        val encoding = type.substringAfter("charset=", "").trim().ifEmpty { null }

                        // Case-insensitive header names, each with its values joined
                        val headerBlock = it.headers
                        // Case-insensitive ordering keeps one entry per name, so differently cased
                        // duplicates merge; values(h) also matches case-insensitively and joins
                        // every line of that name with ', '.
                        val names = TreeSet(String.CASE_INSENSITIVE_ORDER)
                        for (i in 0 until headerBlock.size) {
                            names.add(headerBlock.name(i))
                        }
                        // These two describe the transferred body rather than necessarily the
                        // bytes read here, so they are not passed to the WebView.
                        val headers = names
                            .filter { h -> !h.equals("Content-Encoding", true) && !h.equals("Content-Length", true) }
                            .associateWith { h -> headerBlock.values(h).joinToString(", ") }

                        // This constructor rejects an empty reason phrase, hence 'OK' for a blank
                        // message; bytes() reads the whole body into memory before use closes the
                        // response, and a null body becomes an empty stream.
                        WebResourceResponse(
                            mimeType, encoding, it.code, it.message.ifBlank { "OK" }, headers,
                            it.body?.bytes()?.inputStream() ?: ByteArrayInputStream(ByteArray(0))
                        )
                    }
                } catch (e: Exception) {
                    // Fall through to the WebView's own handling
                }
            }
        }

        // Reached for requests no branch answered and after a failed replay; the WebView then
        // loads the request itself.
        return super.shouldInterceptRequest(view, request)
    }
}
