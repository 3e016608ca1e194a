/*
 * Suspending entry point that forwards the worker to ConstraintTrackingWorker.e, returning its
 * result.
 */
package app.core

import androidx.work.impl.workers.ConstraintTrackingWorker

/** Runs the constraint-tracking work of the given worker. */
suspend fun runner(worker: ConstraintTrackingWorker): Any? {
    return ConstraintTrackingWorker.e(worker)
}
