/*
 * Adapts a Throwable? callback into a call to WebViewSourceResolver.completeOnce, carrying the
 * shared timeout flag, result refs and continuation captured at construction.
 */
package app.core

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Completion callback: finishes the resolve with an empty result, whatever
 * the cause.
 */
private class ResolverTimeoutTask(
    private val timedOut: AtomicBoolean,
    private val apiService: CallResolverUseCase,
    private val responseCallback: Ref.ObjectRef<StreamResolveResponse?>,
    private val resultCallback: CancellableContinuation<StreamResolveResponse?>,
    private val responseCode: PlaybackConfig,
    private val errorMessage: Ref.ObjectRef<String?>,
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        // The cause is never read, so every invocation hands completeOnce the same arguments with
        // EmptyResult.
        WebViewSourceResolver.completeOnce(timedOut, apiService, responseCallback, resultCallback, responseCode, errorMessage, EmptyResult)
    }
}
