/*
 * Finishes a suspended continuation when the watched job completes. Mode 0 also runs while the job
 * is cancelling and cancels the continuation with the job's cancellation cause. Any other mode
 * resumes it with the job's final value or failure.
 */
package app.core

class ContinuationResumer2(
    val continuation: ResumableContinuation,
    val mode: Int
) : CompletionNode() {
    override fun handlesCancelling(): Boolean {
        return when (mode) {
            0 -> true
            else -> false
        }
    }

    override fun onCompletion(cause: Throwable?) {
        val target = continuation
        when (mode) {
            0 -> {
                val token = target.cancellationCause(job())
                if (target.isReusable()) {
                    val dispatched: DispatchingContinuation = target.delegate as DispatchingContinuation
                    // A claimed reusable continuation takes the cause for later; otherwise it is released and cancelled here
                    claim@ while (true) {
                        // The reusable slot is updated by compare-and-set and retried whenever
                        // another thread changes it first.
                        val state = DispatchingContinuation.REUSABLE_STATE.get(dispatched)
                        val claimed = DispatchSymbols.REUSABLE_CLAIMED
                        if (state == claimed) {
                            if (DispatchingContinuation.REUSABLE_STATE.compareAndSet(dispatched, claimed, token)) return
                        } else if (state is Throwable) {
                            // A cause is already stored, so nothing more is done.
                            return
                        } else {
                            if (DispatchingContinuation.REUSABLE_STATE.compareAndSet(dispatched, state, null)) break@claim
                        }
                    }
                }
                target.cancel(token)
                // Only a non-reusable continuation detaches from its parent; a reusable one stays
                // attached.
                if (!target.isReusable()) {
                    target.detachChild()
                }
            }
            else -> {
                // A FailedState resumes with its cause; any other state is unboxed and resumed as
                // success.
                val state = JobCore.STATE.get(job())
                if (state is FailedState) {
                    target.resumeWith(Result.failure(state.cause))
                } else {
                    target.resumeWith(Result.success(CommonUtils.unbox(state)))
                }
            }
        }
    }
}
