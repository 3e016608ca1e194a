/*
 * After 15 seconds, ends a WebView wait with an empty list, unless another path has already
 * claimed the shared flag. It also cancels the stored timeout job and destroys the WebView.
 */
package app.core

import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

private suspend fun WebViewTimeoutTask(
    timeoutHandled: AtomicBoolean,
    cont: CancellableContinuation<List<Pair<String, String>>>,
    timeoutJob: Ref.ObjectRef<Job?>,
    provider: FrenchDubProvider,
    webViewRef: Ref.ObjectRef<WebView?>,
    pageUrl: String
) {
    DelayHelper.delay(15_000L)
    // The compare-and-set lets only one competing path handle completion; if the flag is already
    // true, nothing happens.
    if (timeoutHandled.compareAndSet(false, true)) {
        timeoutJob.element?.cancel(null)
        provider.destroyWebView(webViewRef.element)
        // The resume is skipped if the continuation was already completed or cancelled.
        if (cont.isActive) {
            cont.resume(emptyList())
        }
    }
}
