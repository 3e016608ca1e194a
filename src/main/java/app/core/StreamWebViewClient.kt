/*
 * Watches a WebView page for its first stream request and turns that request into a source result.
 * Each finished page load cancels the previous tap job in jobRef and starts a new one on the main
 * dispatcher. Requests to blocked hosts get an empty response. Other requests are checked for a
 * playlist or content URL. The resolving flag allows only one fetch at a time, and finished ends
 * the scan once a result has gone to WebViewPageLoader.finishOnce.
 */
package app.core

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope

internal class StreamWebViewClient(private val jobRef: Ref.ObjectRef<Job?>, private val finished: AtomicBoolean, private val resolving: AtomicBoolean, private val pageOrigin: String, private val resolver: PrimeCSourceResolver, private val job: Job, private val listener: CancellableContinuation<SourceResult>, private val stateRef: Ref.ObjectRef<WebView>) : WebViewClient() {
    override fun onPageFinished(view: WebView?, s: String?) {
        super.onPageFinished(view, s)
        // Cancelling first leaves a single tap job for this client, even when the page finishes
        // more than once.
        val previous = jobRef.element
        if (previous != null) {
            previous.cancel(null)
        }
        jobRef.element = CoroutineLauncher.launch(CoroutineScope(Dispatchers.Main), null, null, { WebViewTapCoroutine(finished, view).run { invoke() } }, 3)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = (request?.url?.toString()) ?: ""
        if (url.isBlank()) return super.shouldInterceptRequest(view, request)
        // Blocked hosts get an empty plain-text body instead of network access, and this check
        // still runs after finished is set.
        if (PrimeCSourceResolver.blockedHosts.any((url::contains))) return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
        if (finished.get()) return super.shouldInterceptRequest(view, request)
        // For example, a URL containing .m3u8 always counts, while a URL that matches contentRegex
        // counts only if it lacks /plc/.
        val isStream = ((url.contains(".m3u8")) || (PrimeCSourceResolver.contentRegex.containsMatchIn(url) && (!url.contains("/plc/"))))
        if (isStream) {
            // compareAndSet lets only one request thread start a fetch; an empty result clears the
            // flag so a later request can try again.
            if (resolving.compareAndSet(false, true)) {
                val referer = (request?.requestHeaders?.get("Referer")) ?: ("$pageOrigin/")
                val origin = (request?.requestHeaders?.get("Origin")) ?: (pageOrigin)
                val parsed = Uri.parse(url)
                val token = parsed.getQueryParameter("token")
                val host = parsed.host
                // The token is stored only when both host and token are non-blank, keyed by the
                // lowercased host.
                if (((!host.isNullOrBlank()) && (!token.isNullOrBlank())) && ((!host.isBlank()) && (!token.isBlank()))) {
                    val hostKey = host.lowercase(Locale.ROOT)
                    ChannelHostRegistry.tokens[hostKey] = token
                }
                val fetchResolved = fetchMasterPlaylist(resolver.httpClient, url, mapOf<String, String>(("Referer") to (referer), ("Origin") to (origin), ("User-Agent") to ("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")), "Prime C", referer, origin, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36", 0, null)
                if (fetchResolved.isNotEmpty()) {
                    fetchResolved.size
                    fetchResolved.joinToString(transform = UrlLabelFn)
                    WebViewPageLoader.finishOnce(finished, job, jobRef, listener, resolver, stateRef, StreamResult(fetchResolved))
                } else {
                    resolving.set(false)
                }
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

}
