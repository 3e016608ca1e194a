package app.core

import java.util.concurrent.ExecutionException
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Uninterruptibles
import kotlinx.coroutines.CancellableContinuation

/**
 * Runs once [future] completes: cancels [continuation] if the future was
 * cancelled, otherwise resumes it with the value or the failure's cause.
 */
class FutureObserver(val future: ListenableFuture<*>, continuation: CancellableContinuation<Any?>) : Runnable {
    val continuation: CancellableContinuation<Any?> = continuation

    override fun run() {
        if (this.future.isCancelled()) {
            // A cancelled future cancels the continuation rather than resuming it with an
            // exception.
            this.continuation.cancel(null)
            return
        }
        try {
            // This runs after completion, so the uninterruptible get returns at once.
            this.continuation.resumeWith(Result.success(Uninterruptibles.getUninterruptibly(this.future)))
        } catch (e: ExecutionException) {
            val cancellableContinuation = this.continuation
            // Resume with the underlying cause, not the ExecutionException wrapper.
            val cause: Throwable = e.cause!!
            cancellableContinuation.resumeWith(Result.failure(cause))
        }
    }
}
