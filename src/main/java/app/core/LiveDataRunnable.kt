/*
 * Runs one of two jobs for a computable live data container, selected by kind. Kind 0 registers
 * the invalidation observer once, then recomputes and posts the value while the container is
 * invalid. Any other kind marks the container invalid and, if observers are active, queues a kind
 * 0 run on the transaction or query executor.
 */
package app.core

internal class LiveDataRunnable(val owner: ComputableLiveData, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Refresh: registers the observer once, then recomputes while the data is invalid
            0 -> {
                val container = owner
                // compareAndSet ensures the observer is added only once, even when refreshes run
                // concurrently.
                if (container.registered.compareAndSet(false, true)) {
                    val tracker = container.db.invalidationTracker
                    val observer = container.observer
                    tracker.addObserver(WeakInvalidationObserver(tracker, observer))
                }
                while (true) {
                    val computing = container.computing
                    var dataRefreshed = false
                    // The computing flag lets only one thread compute at a time; a thread that
                    // loses this race skips the compute step.
                    if (computing.compareAndSet(false, true)) {
                        try {
                            var value: Any? = null
                            // Repeats while invalidations keep arriving during call(). Only the
                            // last computed value is posted.
                            while (container.invalid.compareAndSet(true, false)) {
                                try {
                                    value = container.callable.call()
                                    dataRefreshed = true
                                } catch (e: Exception) {
                                    throw RuntimeException("Exception while computing database live data.", e)
                                }
                            }
                            if (dataRefreshed) {
                                container.postValue(value)
                            }
                        } finally {
                            computing.set(false)
                        }
                    }
                    // Stops when nothing was computed or no invalidation is pending. Otherwise it
                    // loops again, because invalid may have been set after another thread's check.
                    if (!dataRefreshed || !container.invalid.get()) {
                        return
                    }
                }
            }
            // Invalidation: schedules a refresh when there are active observers
            else -> {
                val container = owner
                val activeObserversExist = container.hasActiveObservers()
                // Only the call that turns invalid from false to true queues a refresh, so
                // repeated invalidations queue just one.
                if (container.invalid.compareAndSet(false, true) && activeObserversExist) {
                    val executor = if (container.inTransaction) {
                        container.db.transactionExecutor
                    } else {
                        container.db.queryExecutor
                    }
                    executor.execute(LiveDataRunnable(container, 0))
                }
            }
        }
    }
}
