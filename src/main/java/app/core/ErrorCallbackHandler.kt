package app.core

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellableContinuation

internal class ErrorCallbackHandler(
    private val completed: AtomicBoolean,
    private val listener: CancellableContinuation<String?>,
    private val fetcher: StreamPlayer,
    private val scope: CoroutineScope,
    private val resultRef: Ref.ObjectRef<Any?>
) : Function1<Throwable?, Unit> {
    /**
     * Resumes the waiting continuation with a null result through PostAndAwait.resumeOnce, passing
     * along the shared completed flag and result holder. Any throwable passed in is ignored, so a
     * failure and a null cause behave alike.
     */
    override fun invoke(e: Throwable?) {
        PostAndAwait.resumeOnce(null, completed, resultRef, listener, scope, fetcher)
    }
}
