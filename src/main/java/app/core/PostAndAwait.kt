package app.core

import android.webkit.WebView
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Posts a [WebViewLoaderTask] to the owner's main handler and suspends until [resumeOnce] delivers its result.
 * If the coroutine is cancelled, [ErrorCallbackHandler] is run.
 */
internal class PostAndAwait(
    private val owner: StreamPlayer,
    private val url: String,
    private val token: String,
    ) {

    /**
     *  Suspends until the posted task resumes the continuation.
     */
    suspend fun run(scope: CoroutineScope): String? {
        val ref = Ref.ObjectRef<Any?>().apply { element = null }
        val resumed = AtomicBoolean(false)
        val handler = owner.mainHandler
        return suspendCancellableCoroutine { continuation ->
            handler.post(WebViewLoaderTask(resumed, continuation, ref, owner, url, token, scope))

            continuation.invokeOnCancellation(
                ErrorCallbackHandler(resumed, continuation, owner, scope, ref))
        }
    }

    companion object {

        /**
         * Resumes [continuation] with [value] at most once, then posts the cleanup task to the owner's main handler.
         */
        fun resumeOnce(
            value: String?,
            resumed: AtomicBoolean,
            ref: Ref.ObjectRef<Any?>,
            continuation: CancellableContinuation<String?>,
            scope: CoroutineScope,
            owner: StreamPlayer
        ) {
            if (resumed.compareAndSet(false, true)) {
                if (continuation.isActive) {
                    continuation.resumeWith(Result.success(value))
                }
                @Suppress("UNCHECKED_CAST")
                owner.mainHandler.post(WebViewDestroyer2(scope, ref as Ref.ObjectRef<WebView?>))
            }
        }
    }
}
