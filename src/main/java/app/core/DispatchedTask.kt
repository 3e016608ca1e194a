/*
 * Resumes a delegated continuation when run. It takes the stored state, turns it into a Result and
 * resumes the continuation with it under the continuation's thread context. Subclasses supply the
 * delegate, the state, and the way the exception or success value is read from that state.
 * onCancellation is a hook called when the job turns out to be inactive. Any throwable escaping
 * this path goes to handleFatalException, which wraps it with a message and passes it to the
 * context's exception handler.
 */
package app.core

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

internal abstract class DispatchedTask<in T>(
    @JvmField public var resumeMode: Int
) : TimedTask(0L, false) {
    internal abstract val delegate: Continuation<T>

    internal abstract fun takeState(): Any?

    public open fun onCancellation(cause: CancellationException?) {}

    /**
     * Only a CompletedExceptionally state yields a cause; any other state, null included, gives
     * null, meaning success.
     */
    public open fun <T> exceptionOf(state: Any?): Throwable? = (state as? CompletedExceptionally)?.cause

    @Suppress("UNCHECKED_CAST")
    public open fun <T> getSuccessfulResult(state: Any?): T = state as T

    public fun handleFatalException(exception: Throwable) {
        val reason = CoroutineExceptionImplHelper(
            "Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            exception
        )
        delegate.context.handleCoroutineException(reason)
    }

    @Suppress("UNCHECKED_CAST")
    public final override fun run() {
        try {
            // The cast assumes the delegate is a DispatchedContinuation; if it is not, the throw
            // is caught below and treated as fatal.
            val delegate = delegate as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val context = continuation.context
            // Installs the continuation's thread context while it is resumed
            val oldValue = updateThreadContext(context, delegate.countOrElement)
            // An undispatched completion is looked up only when updateThreadContext actually
            // installed thread elements.
            val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
                updateUndispatchedCompletion(continuation, context, oldValue)
            } else {
                null
            }
            try {
                val state = takeState() // NOTE: Must take state in any case, even if cancelled
                val exception = exceptionOf<T>(state)
                // Cancellation is rechecked only in cancellable modes and only for a successful state;
                // an exceptional state is delivered as is.
                val job = if (exception == null && resumeMode.isCancellableMode) continuation.context[Job] else null

                val result: Result<T> = when {
                    // For example, in a cancellable mode with a successful state and an inactive
                    // job, the continuation gets the job's cancellation exception instead of the
                    // state's value.
                    job != null && !job.isActive -> {
                        val cause = job.getCancellationException()
                        onCancellation(cause)
                        Result.failure(cause)
                    }
                    exception != null -> Result.failure(exception)
                    else -> Result.success(getSuccessfulResult(state))
                }
                continuation.resumeWith(result)
            } finally {
                // The old context is restored unless an undispatched completion exists and its
                // clearThreadContext returns false.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    restoreThreadContext(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            // resume threw an exception
            handleFatalException(e)
        }
    }
}
