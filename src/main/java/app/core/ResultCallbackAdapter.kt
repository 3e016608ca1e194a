package app.core

// Mode 0 resumes with the received value, any other mode resumes with the received throwable as failure.
class ResultCallbackAdapter(continuation: ContinuationHandle, val mode: Int) : ResultCallback3 {
    /**
     * The continuation is resumed at most once. Later results are dropped once it is done.
     */
    val continuation: Listener = continuation

    override fun onResult(value: Any?) {
        val b = this.continuation
        if (this.mode == 0) {
            if (!b.isDone()) {
                b.resumeWith(Result.success(value))
            }
        } else {
            // In failure mode a null value throws NullPointerException instead of resuming.
            val e = value as Throwable?
            if (!b.isDone()) {
                b.resumeWith(Result.failure(e!!))
            }
        }
    }
}
