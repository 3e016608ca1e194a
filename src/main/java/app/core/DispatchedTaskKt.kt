/*
 * Resumes a continuation with the outcome held in a DispatchedTask: the taken state becomes a
 * failure Result when the task reports an exception for it, otherwise a success Result. For a
 * DispatchedContinuation, the delegate is resumed inside the continuation's thread context.
 */
package app.core

import kotlin.Result
import kotlin.coroutines.Continuation

internal fun Int.isReusableState(): Boolean = this == 1 || this == 2

internal fun <T> resumeWithResult(task: DispatchedTask<T>, continuation: Continuation<T>, isContinuation: Boolean) {
    val state = task.takeState()
    val exception = task.exceptionOf(state)
    val outcome: Result<T> = if (exception != null) {
        Result.failure(exception)
    } else {
        Result.success(task.getSuccessfulResult(state))
    }

    if (isContinuation) {
        val dispatched = continuation as DispatchedContinuation<T>
        val delegate = dispatched.delegate

        val context = delegate.context
        val oldValue = ThreadContext.updateThreadContext(context, dispatched.countOrElement)
        val savedState = if (oldValue !== ThreadContext.NO_THREAD_ELEMENTS) {
            delegate.notifyCallerFrame(context, oldValue)
        } else {
            null
        }
        try {
            delegate.resumeWith(outcome)
        } finally {
            // The old context is restored unless a saved caller-frame state exists and says not to
            // restore.
            if (savedState == null || savedState.shouldRestore()) {
                ThreadContext.restoreThreadContext(context, oldValue)
            }
        }
    } else {
        continuation.resumeWith(outcome)
    }
}
