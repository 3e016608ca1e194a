/*
 * Acts as a completion handler that receives the finishing Throwable, or null on success, and runs
 * one of three behaviours chosen by mode: forwarding a deferred result into a ResultCallback,
 * cancelling a signal and a job, or cancelling a work future.
 */
package app.core

import android.os.CancellationSignal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

// mode selects which completion handler this instance performs
internal class CancellationCallback(
    val owner: Any?,
    val target: Any,
    val mode: Int,
) : Function1<Throwable?, Unit> {
    override fun invoke(p1: Throwable?) {
        when (mode) {
            0 -> {
                val helper = owner as ResultCallback
                if (p1 != null) {
                    if (p1 is CancellationException) {
                        helper.cancelled = true
                        val worker = helper.future
                        // The references are cleared only when cancel(true) succeeds. If the
                        // cancel fails, future, tag and cancellationFuture keep their values.
                        if (worker != null && worker.delegate.cancel(true)) {
                            helper.tag = null
                            helper.future = null
                            helper.cancellationFuture = null
                        }
                    } else {
                        helper.setException(p1)
                    }
                } else {
                    // A null throwable means success, so the completed value of target is handed
                    // to the helper.
                    helper.set((target as DeferredResult<*>).completedValue())
                }
            }

            // The signal is cancelled first, and only when owner is non-null. The job in target is
            // cancelled after it.
            1 -> {
                (owner as CancellationSignal?)?.cancel()
                (target as Job).cancel(null)
            }

            else -> {
                if (p1 is StopReasonException) {
                    // only the first recorded stop reason is kept
                    (owner as WorkerContext).stopReason.compareAndSet(-256, p1.stopReason)
                }
                (target as WorkFuture<*>).cancel(false)
            }
        }
    }
}
