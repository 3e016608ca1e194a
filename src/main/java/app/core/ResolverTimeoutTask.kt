/*
 * Adapts a Throwable? callback into a call to WebViewSourceResolver.completeOnce, carrying the
 * shared timeout flag, result refs and continuation captured at construction.
 */
package app.core

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import android.webkit.WebView
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

/**
 * Completion callback: finishes the resolve with an empty result, whatever
 * the cause.
 */
internal class ResolverTimeoutTask(
    private val timedOut: AtomicBoolean,
    private val apiService: Job,
    private val responseCallback: Ref.ObjectRef<Job?>,
    private val resultCallback: CancellableContinuation<SourceResult>,
    private val responseCode: PlaybackConfig,
    private val errorMessage: Ref.ObjectRef<WebView?>,
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        // The cause is never read, so every invocation hands completeOnce the same arguments with
        // EmptyResult.
        WebViewSourceResolver.completeOnce(timedOut, apiService, responseCallback, resultCallback, responseCode, errorMessage, EmptyResult)
    }
}
