/*
 * Turns Guava ListenableFuture results into coroutine results. awaitFuture reads a finished future
 * at once and otherwise suspends until FutureObserver resumes it. getUninterruptibly blocks on
 * Future.get without losing thread interrupts.
 */
package app.core

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import com.google.common.util.concurrent.ListenableFuture

object FutureUtils {

    const val DEFAULT_VALUE: Int = 0
    private val TAG: String = Logger2.tagWithPrefix("WorkerWrapper")

    suspend fun awaitFuture(future: ListenableFuture<*>, context: WorkerContext): Any? {
        val result: Any?
        if (future.isDone()) {
            try {
                result = getUninterruptibly(future)
            } catch (e: ExecutionException) {
                // The ExecutionException is unwrapped, so the caller sees the failure the future
                // itself ended with.
                throw e.cause!!
            }
        } else {
            result = suspendCancellableCoroutine { cont: CancellableContinuation<Any?> ->
                future.addListener(FutureObserver(future, cont), DirectExecutor)
                // If the waiting coroutine is cancelled, the context and the future are passed to
                // CancellationCallback.
                cont.invokeOnCancellation(CancellationCallback(context, future, 2))
            }
        }
        return result
    }

    fun getUninterruptibly(future: Future<*>): Any? {
        var interrupted = false
        try {

            while (true) {
                try {
                    return future.get()
                } catch (e: InterruptedException) {
                    // Each interrupt is noted and get is retried. The finally block then sets the
                    // thread's interrupt flag again, so the interruption is not lost.
                    interrupted = true
                }

            }

        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }
}
