/*
 * Watches a WebView page load to catch the media URL the page requests, turns that URL into stream
 * candidates and passes them to WebStreamResolver.finishWith. Each time a page finishes, an
 * autoplay routine is launched on the main dispatcher. Every resource request is inspected, and
 * the shared resolved flag gates the capture.
 */
package app.core

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

internal class StreamWebViewClient2(
    private val jobRef: Ref.ObjectRef<Job?>,
    private val resolved: AtomicBoolean,
    pageUrl: String,
    private val referer: String,
    private val origin: String,
    private val extractor: FrenchDubProvider,
    private val scope: Job,
    private val continuation: CancellableContinuation<Any?>,
    private val resultRef: Ref.ObjectRef<Any?>,
) : WebViewClient() {

    override fun onPageFinished(v: WebView?, url: String?) {
        super.onPageFinished(v, url)
        val job = CoroutineLauncher.launch(
            CoroutineScope(Dispatchers.Main),
            null,
            null,
            { WebVideoAutoPlay(resolved, v).run() },
            3
        )
        // The job is kept in the same reference that finishWith receives.
        jobRef.element = job
    }

    override fun shouldInterceptRequest(
        v: WebView?,
        req: WebResourceRequest?,
    ): WebResourceResponse? {
        // A null request or URL becomes an empty string, which matches neither extension and
        // passes through.
        val url = req?.url?.toString() ?: ""
        // Capture the first HLS or MP4 request the page makes
        if (!resolved.get() && (url.contains(".m3u8") || url.contains(".mp4"))) {
            val headers = mapOf(
                "Referer" to referer,
                "Origin" to origin,
                "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36",
            )
            // The playlist test comes first, so a URL containing both markers is parsed as HLS.
            val cand = if (url.contains(".m3u8")) {
                extractor.parseHlsPlaylist(url, headers)
            } else {
                listOf(extractor.buildSource(url, headers))
            }
            WebStreamResolver.finishWith(resolved, scope, jobRef, continuation, extractor, resultRef, cand)
        }
        // Always returns the default response, so the capture only observes and the page keeps
        // loading.
        return super.shouldInterceptRequest(v, req)
    }
}
