/*
 * Runs a 25-second timeout race for a WebView-based resolve, sharing the finished flag, the
 * timeout job and the WebView ref with whatever completes the resolve normally.
 */
package app.core

import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

internal class ResolverJob(
    val finished: AtomicBoolean,
    private val timeoutJob: kotlin.jvm.internal.Ref.ObjectRef<Job?>,
    private val cleaner: PlaybackConfig,
    private val webView: kotlin.jvm.internal.Ref.ObjectRef<WebView?>,
    private val continuation: CancellableContinuation<SourceResult>,
) {
    // Gives up after the timeout unless the resolve has already finished.
    suspend fun run() {
        DelayHelper.delay(25_000L)
        // Only the side that flips finished from false to true cleans up, so a resolve that has
        // already finished is left alone.
        if (finished.compareAndSet(false, true)) {
            timeoutJob.element?.cancel()
            cleaner.destroyWebView(webView.element)
            // Resumes only if the waiter is still active.
            if (continuation.isActive) continuation.resumeWith(Result.success(EmptyResult))
        }
    }
}
