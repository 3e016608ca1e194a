/*
 * A runnable future that runs a callable through a FutureRunner. When the base reports an
 * interrupting completion, it interrupts the thread running that callable. run() executes the
 * runner once and then drops it. afterDone swaps the runner's thread slot for an interrupt marker,
 * interrupts that thread, and unparks it if the slot showed it parked, then clears the runner so
 * later calls find nothing to do.
 */
package app.core;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.locks.LockSupport;

public final class InterruptibleFutureTask extends AbstractTaskBase implements RunnableFuture, Cancellable {
   
    /**
     * Volatile because run() and afterDone read and clear it, possibly from different threads.
     */
    public volatile FutureRunner runner;

    public InterruptibleFutureTask(Callable callable) {
        this.runner = new FutureRunner(this, callable);
    }

    @Override
    public final void afterDone() {
        super.afterDone();
        if (wasInterrupted()) {
            FutureRunner futureRunner = this.runner;
            if (futureRunner != null) {
                ParkState parkState = FutureRunner.PARKED;
                ParkState parkState2 = FutureRunner.DONE;
                Runnable runnable = (Runnable) futureRunner.get();
               
                // Interrupts only when the slot currently holds a thread.
                if (runnable instanceof Thread) {
                    InterruptFlag interruptFlag = new InterruptFlag(futureRunner);
                    InterruptFlag.setOwner(interruptFlag, Thread.currentThread());
                    // The compare-and-set lets only one caller claim the thread; if the slot has
                    // already changed, no interrupt is sent.
                    if (futureRunner.compareAndSet(runnable, interruptFlag)) {
                        try {
                            ((Thread) runnable).interrupt();
                            if (futureRunner.getAndSet(parkState2) == parkState) {
                                LockSupport.unpark((Thread) runnable);
                            }
                        } catch (Throwable th) {
                            // Even if interrupt throws, the slot is marked done and a parked
                            // thread is woken before the error propagates.
                            if (futureRunner.getAndSet(parkState2) == parkState) {
                                LockSupport.unpark((Thread) runnable);
                            }
                            throw th;
                        }
                    }
                }
            }
        }
        // Clearing drops the callable's references and makes pendingToString fall back to the base
        // text.
        this.runner = null;
    }

    @Override
    public final String pendingToString() {
        FutureRunner futureRunner = this.runner;
        if (futureRunner != null) {
            return "task=[" + futureRunner + "]";
        }
        return super.pendingToString();
    }

    @Override
    public final void run() {
        FutureRunner futureRunner = this.runner;
        if (futureRunner != null) {
            futureRunner.run();
        }
        this.runner = null;
    }
}
