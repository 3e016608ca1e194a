/*
 * Declares the two delay hooks a coroutine dispatcher can provide: resuming a cancellable
 * continuation after a delay, and scheduling a block with a disposable handle.
 */
package app.core;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.DisposableHandle;

public interface DelayedDispatcher {
    void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation);

    DisposableHandle scheduleDelayed(long timeMillis, Runnable block, CoroutineContext context);
}
