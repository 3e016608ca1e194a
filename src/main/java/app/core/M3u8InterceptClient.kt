/*
 * Drives a WebView until a playable .m3u8 stream URL turns up. Every intercepted request URL is
 * filtered, and matches are handed to WebPageLoader.complete along with the shared loaded flag and
 * both result refs. Each finished page also schedules a delayed follow-up check.
 */
package app.core

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/** Watches the WebView's requests for an .m3u8 URL and reports it; after a page finishes loading, runs a delayed check. */
internal class M3u8InterceptClient(
    private val loaded: AtomicBoolean,
    private val firstRef: Ref.ObjectRef<String?>,
    private val secondRef: Ref.ObjectRef<String?>,
    private val sourceHolder: Listener,
    private val callback: ResultCallback,
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The check is posted to the view itself 600 ms later and receives the same loaded flag
        // that the intercept path uses.
        view?.postDelayed(DelayedPageCheck(this.loaded, this, view), 600L)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // A null request or URL becomes an empty string, which fails the .m3u8 test below.
        val u: String = request?.url?.toString() ?: ""
        // URLs containing "/troll/" or "sample" are rejected even when they end in .m3u8.
        if (u.contains(".m3u8") && !u.contains("/troll/") && !u.contains("sample")) {
            WebPageLoader.complete(this.loaded, this.firstRef, this.secondRef, this.sourceHolder, this.callback, u)
        }
        // Returning the default response lets the WebView load the request itself, so the page
        // keeps running after a match.
        return super.shouldInterceptRequest(view, request)
    }
}
