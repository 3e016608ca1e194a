/*
 * A WebViewClient that watches each resource request made by a page. On the first URL that matches
 * the view model's stream pattern, it resumes the suspended caller with that URL and posts
 * WebViewDestroyer2 with the captured WebView to the main thread.
 */
package app.core

import android.os.Handler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

import norrarix.ott.presentation.tv.player.TvPlayerViewModel

internal class StreamUrlInterceptor(
    private val viewModel: TvPlayerViewModel,
    private val resumed: AtomicBoolean,
    private val continuation: CancellableContinuation<String>,
    private val mainHandler: Handler,
    private val scope: CoroutineScope,
    private val capturedRef: Ref.ObjectRef<WebView?>
) : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.getUrl().toString()
        // compareAndSet lets only the first matching request through, even when several arrive at
        // once.
        if (viewModel.STREAM_URL_REGEX.containsMatchIn(url) && resumed.compareAndSet(false, true)) {
            if (continuation.isActive) {
                continuation.resumeWith(Result.success(url))
            }
            // The work is posted through mainHandler because WebView calls this method off the UI
            // thread.
            mainHandler.post(WebViewDestroyer2(scope, capturedRef))
        }
        // Returning null lets every request, the matched one included, load normally.
        return null
    }
}
