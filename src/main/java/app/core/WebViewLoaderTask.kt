/*
 * Runnable that creates and configures a WebView, then loads a URL through an
 * InterceptingWebViewClient. The client shares the cancelled flag, result holder, continuation and
 * scope. If setup throws, the continuation is resumed with null through PostAndAwait.resumeOnce.
 */
package app.core

import android.annotation.SuppressLint
import android.webkit.WebSettings
import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class WebViewLoaderTask(
    private val cancelled: AtomicBoolean,
    private val continuation: CancellableContinuation<String?>,
    private val resultRef: Ref.ObjectRef<Any?>,
    private val host: StreamPlayer,
    private val userAgent: String?,
    private val url: String,
    private val scope: CoroutineScope,
) : Runnable {
    @SuppressLint("SetJavaScriptEnabled")
    override fun run() {
        // Does nothing if the flag is already set or the waiting coroutine is no longer active, so
        // no WebView is built for an abandoned request.
        if (cancelled.get()) return
        if (!continuation.isActive) return
        try {
            val webView = WebView(host.context)
            // Laid out directly at 1280x720 so the view has a non-zero size.
            webView.layout(0, 0, 1280, 720)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.mediaPlaybackRequiresUserGesture = false
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            webView.settings.loadsImagesAutomatically = false
            webView.settings.blockNetworkImage = true
            // A null or blank userAgent falls back to the fixed desktop browser string.
            webView.settings.userAgentString = userAgent?.takeIf { it.isNotBlank() }
                ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
            webView.webViewClient =
                InterceptingWebViewClient(
                    targetUrl = url,
                    done = cancelled,
                    resultRef = resultRef,
                    callback = continuation,
                    scope = scope,
                    session = host,
                )
            webView.loadUrl(url)
            // Stored only after loading starts, so code sharing resultRef can reach the view.
            resultRef.element = webView
        } catch (e: Throwable) {
            e.message
            // Resumes with null using the same flag, holder and scope that the client was given.
            PostAndAwait.Companion.resumeOnce(
                value = null,
                resumed = cancelled,
                ref = resultRef,
                continuation = continuation,
                scope = scope,
                owner = host,
            )
        }
    }
}
