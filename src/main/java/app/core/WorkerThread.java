/*
 * Background thread that repeatedly takes the next due LockHolder under the shared lock and fires
 * its onTimeout. It exits when the returned item equals LockHolder.head, clearing head first. An
 * interrupt while waiting only restarts the loop.
 */
package app.core;

import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;

public final class WorkerThread extends Thread {
    @Override
    public final void run() {
        while (true) {
            try {
                while (true) {
                    ReentrantLock lock = LockHolder.lock;
                    lock.lock();
                    LockHolder next;
                    try {
                        next = Logger2.awaitNext();
                        // A match with head is the stop signal, and head is cleared while the lock
                        // is still held.
                        if (next == LockHolder.head) {
                            LockHolder.head = null;
                            return;
                        }
                        Unit unit = Unit.INSTANCE;
                    } finally {
                        lock.unlock();
                    }
                    // the callback runs outside the lock
                    if (next != null) {
                        // A null result fires nothing and the loop simply waits again.
                        next.onTimeout();
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    public WorkerThread(String name) {
        super(name);
    }
}
