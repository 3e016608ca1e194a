package app.core;

import kotlin.coroutines.CoroutineContext;

/**
 * Resumes a continuation, or runs a block, after a delay in milliseconds.
 */
public interface DelayedDispatcher {
    void scheduleResumeAfterDelay(long timeMillis, PendingContinuation continuation);

    TimeoutHandle scheduleDelayed(long timeMillis, Runnable block, CoroutineContext context);
}
