/*
 * Wraps a plain Executor as a coroutine dispatcher that also supports delays. Dispatch runs blocks
 * on the executor. Delays use the executor's own scheduler when it is a ScheduledExecutorService,
 * and otherwise, or after a rejection, go to DispatcherHolder.fallback. A rejection from the
 * executor always cancels the job in the given context before any fallback runs. close shuts the
 * executor down only when it is an ExecutorService, and after that further work is rejected and
 * takes the fallback paths.
 */
package app.core;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.coroutines.CoroutineContext;

public final class ExecutorDispatcher extends CoroutineDispatcherBase implements DelayedDispatcher {

    @Override
    public final DelayHandle scheduleDelayed(long timeMillis, Runnable block, CoroutineContext context) {
        Object boxedResult = null;
        Executor executor = this.executor;
        // A plain Executor cannot schedule, so executorService stays null and the method goes
        // straight to the fallback.
        ScheduledExecutorService executorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;

        /* Primero intentamos el schedule del executor delayed */
        if (executorService != null) {
            try {
                boxedResult = executorService.schedule(block, timeMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.RejectedExecutionException e) {
                /* ExecutorService fue cerrado. Intentamos cancelar rechazando el task */
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                // Cancelling does not drop the task: boxedResult stays null, so the block is still
                // scheduled on the fallback below.
                CommonUtils.cancelJob(context, cancellationException);
            }
        }

        /* Si executorService fue null, o caímos con una excepción, entonces
         * usamos DispatcherHolder.fallback */
        return boxedResult != null ? new FutureDisposableHandle((ScheduledFuture) boxedResult) : DispatcherHolder.fallback.scheduleDelayed(timeMillis, block, context);
    }

    @Override
    public final void scheduleResumeAfterDelay(long timeMillis, DelayContinuation continuation) {
        Object schedule = null;
        Executor executor = this.executor;
        ScheduledExecutorService executorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;

        if (executorService != null) {
            // After the delay the executor runs this runnable, built from this dispatcher and the
            // continuation, instead of resuming the continuation directly.
            Runnable block = new DelayedPageCheck(this, continuation, 11);
            try {
                schedule = executorService.schedule(block, timeMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.RejectedExecutionException e) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                CommonUtils.cancelJob(continuation.context, cancellationException);
            }
        }

        // Only the executor path registers a cancellation handler here; on the fallback path,
        // DispatcherHolder.fallback handles the continuation.
        if (schedule != null) {
            /* has scheduled with executor */
            FlowFirstHelper.onCancellation(continuation, new TaskCancelHandle((ScheduledFuture) schedule, 0));
        } else {
            /* was not scheduled with executor, but we can still use the default implementation */
            DispatcherHolder.fallback.scheduleResumeAfterDelay(timeMillis, continuation);
        }
    }

    @Override
    public final void close() {
        Executor executor = this.executor;
        java.util.concurrent.ExecutorService executorService = executor instanceof java.util.concurrent.ExecutorService ? (java.util.concurrent.ExecutorService) executor : null;
        // A plain Executor has no lifecycle, so close does nothing for it; shutdown also does not
        // wait for tasks that are already running.
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        try {
            Executor executor = this.executor;
            executor.execute(block);
        } catch (RejectedExecutionException e) {
            /* ExecutorService cerrado. Intentamos cancelar dispatch rechazando la tarea */
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            CommonUtils.cancelJob(context, cancellationException);
            // After the job is cancelled, the block still runs on IoDispatcher2.INSTANCE, so it is
            // not dropped even though the executor refused it.
            kotlinx.coroutines.Dispatchers.getIO().dispatch(context, block);
        }
    }

    @Override
    public final boolean equals(Object object) {
        // Equality and hashing both use the identity of the wrapped executor, so two dispatchers
        // around the same executor instance are equal and share a hash, while dispatchers around
        // distinct executors never are.
        return object instanceof ExecutorDispatcher && ((ExecutorDispatcher) object).executor == this.executor;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.executor);
    }

    @Override
    public final String toString() {
        return this.executor.toString();
    }

    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        {
            this.executor = executor;
            Executor executor2 = this.executor;
            // With remove-on-cancel on, a cancelled scheduled delay leaves the pool's work queue
            // at once instead of staying there until its time comes.
            if (executor2 instanceof ScheduledThreadPoolExecutor) {
                ((ScheduledThreadPoolExecutor) executor2).setRemoveOnCancelPolicy(true);
            }
        }
    }
}
