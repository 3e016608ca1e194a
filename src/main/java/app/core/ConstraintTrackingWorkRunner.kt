/*
 * Suspending entry point that forwards the worker to ConstraintTrackingWorker.doWork, returning its
 * result.
 */
package app.core

import androidx.work.impl.workers.ConstraintTrackingWorker

/** Runs the constraint-tracking work of the given worker. */
suspend fun runner(worker: ConstraintTrackingWorker): Any? {
    return worker.doWork()
}
