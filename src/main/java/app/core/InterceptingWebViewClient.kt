/*
 * A WebViewClient that watches page loads and hands the first outcome to a waiting coroutine. A
 * requested URL matched by session.blankRegex becomes the result. A main-frame load error on
 * targetUrl becomes null. Both paths go through PostAndAwait.resumeOnce with the shared done flag,
 * result holder, continuation and scope, and a set done flag stops further URL checks.
 */
package app.core

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

internal class InterceptingWebViewClient(
    private val targetUrl: String,
    private val done: AtomicBoolean,
    private val resultRef: Ref.ObjectRef<Any?>,
    private val callback: CancellableContinuation<String?>,
    private val scope: CoroutineScope,
    private val session: StreamPlayer,
) : WebViewClient() {
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only errors of the top-level page at exactly targetUrl count; subresource errors and
        // errors on any other address are ignored.
        if (request.isForMainFrame && request.url.toString() == targetUrl) {
            PostAndAwait.resumeOnce(null, done, resultRef, callback, scope, session)
        }
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        if (done.get()) return null
        val url = request.url.toString()
        if (session.blankRegex.containsMatchIn(url)) {
            PostAndAwait.resumeOnce(url, done, resultRef, callback, scope, session)
        }
        // Returning null lets the WebView load every request normally, so this client only
        // observes traffic.
        return null
    }
}
