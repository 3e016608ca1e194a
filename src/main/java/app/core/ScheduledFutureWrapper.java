/*
 * Joins two futures into one object. Result, completion state, cancellation state and listeners
 * all come from the listenable future. Remaining delay and ordering come from the scheduled
 * future. Cancelling cancels the listenable future first and touches the scheduled one only if
 * that first cancel succeeded, so a task that already finished leaves its schedule alone.
 */
package app.core;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import com.google.common.util.concurrent.ForwardingFuture;
import com.google.common.util.concurrent.ListenableFuture;

public final class ScheduledFutureWrapper extends ForwardingFuture implements ScheduledFuture, ListenableFuture, Future {
    public final ListenableFuture listenable;
    public final ScheduledFuture scheduled;

    public ScheduledFutureWrapper(ListenableFuture abstractTaskBase, ScheduledFuture scheduledFuture) {
        this.listenable = abstractTaskBase;
        this.scheduled = scheduledFuture;
    }

    @Override
    public final void addListener(Runnable runnable, Executor executor) {
        this.listenable.addListener(runnable, executor);
    }

    /**
     * Cancels only the listenable future and reports whether that succeeded; cancel() builds on
     * this result.
     */
    public final boolean cancelDelegate(boolean mayInterruptIfRunning) {
        return this.listenable.cancel(mayInterruptIfRunning);
    }

    @Override
    public final int compareTo(Object obj) {
        // Ordering follows the scheduled future's delay; passing an object that is not Delayed
        // fails here with ClassCastException.
        Delayed delayed = (Delayed) obj;
        return this.scheduled.compareTo(delayed);
    }

    /**
     * Gives ForwardingFuture's inherited forwarding, such as toString, the listenable future as
     * its target.
     */
    @Override
    public final Future delegate() {
        return this.listenable;
    }

    @Override // java.util.concurrent.Future
    public final Object get() throws InterruptedException, ExecutionException {
        return this.listenable.get();
    }

    @Override // java.util.concurrent.Delayed
    public final long getDelay(TimeUnit timeUnit) {
        // The delay always comes from the scheduled future, even after the listenable future has
        // completed.
        return this.scheduled.getDelay(timeUnit);
    }

    @Override // java.util.concurrent.Future
    public final boolean isCancelled() {
        return this.listenable.isCancelled();
    }

    @Override // java.util.concurrent.Future
    public final boolean isDone() {
        return this.listenable.isDone();
    }

    // Cancels the scheduled task only when the wrapped future was cancelled.
    @Override // java.util.concurrent.Future
    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean cancelDelegate = cancelDelegate(mayInterruptIfRunning);
        if (cancelDelegate) {
            // The outcome of cancelling the schedule is ignored; the value returned reflects only
            // the listenable future.
            this.scheduled.cancel(mayInterruptIfRunning);
        }
        return cancelDelegate;
    }

    @Override // java.util.concurrent.Future
    public final Object get(long j, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.listenable.get(j, timeUnit);
    }
}
