/*
 * Keeps a packed use count in state and a lazily created FIFO queue of DispatchedTasks that
 * runNextTask runs one at a time on the caller's thread. acquire and release move the count in
 * steps of 1 or 2^32. release calls the subclass's shutdown once the count falls to zero or below,
 * but only after a plain (unflagged) acquire has set shutdownRequested.
 */
package app.core;

import kotlin.collections.ArrayDeque;

public abstract class LimitedDispatcher extends AbstractCoroutineDispatcherLink {
    public static final int INITIAL_COUNT;
    public long state;
    /**
     * Set by any unflagged acquire and not cleared anywhere in this class.
     */
    public boolean shutdownRequested;
    public ArrayDeque queue;

    static {
        INITIAL_COUNT = 0;
    }

    @Override
    public final AbstractCoroutineDispatcherLink limitedParallelism(int parallelism, String name) {
        MathUtils.checkParallelism(parallelism);
        return name != null ? new NamedDispatcher(this, name) : this;
    }

    public void scheduleDelayed(long delay, ContinuationRunnable continuation) {
        DispatcherHolder.delayed.schedule(delay, continuation);
    }

    /**
     * Subtracts what the matching acquire added. For example, after one flagged and one plain
     * acquire the state is 2^32 + 1; release(false) leaves 2^32, which is still positive, so
     * shutdown waits.
     */
    public final void release(boolean highCount) {
        long j = this.state - (highCount ? 4294967296L : 1L);
        this.state = j;
        if (j > 0) {
            return;
        }
        if (this.shutdownRequested) {
            shutdown();
        }
    }

    public abstract void shutdown();

    /**
     * The queue is created on first use, so runNextTask sees null until a task has been added.
     */
    public final void addTask(DispatchedTask task) {
        ArrayDeque deque = this.queue;
        if (deque == null) {
            deque = new ArrayDeque();
            this.queue = deque;
        }
        deque.addLast(task);
    }

    public abstract Thread getWorkerThread();

    public abstract long step();

    // Flagged acquisitions are counted in the upper 32 bits of the state.
    public final void acquire(boolean highCount) {
        this.state += highCount ? 4294967296L : 1L;
        if (highCount) {
            return;
        }
        this.shutdownRequested = true;
    }

    /**
     * True when at least 2^32 is counted, that is, when at least one flagged acquisition is held.
     */
    public final boolean isBlocked() {
        return this.state >= 4294967296L;
    }

    /**
     * Returns false when the queue was never created or is empty; otherwise it removes the head
     * task, runs it, and returns true.
     */
    public final boolean runNextTask() {
        DispatchedTask dispatchedTask;
        ArrayDeque deque = this.queue;
        if (deque == null) {
            return false;
        }
        Object first = deque.removeFirstOrNull();
        if (first == null) {
            dispatchedTask = null;
        } else {
            dispatchedTask = (DispatchedTask) first;
        }
        if (dispatchedTask == null) {
            return false;
        }
        dispatchedTask.run();
        return true;
    }
}
