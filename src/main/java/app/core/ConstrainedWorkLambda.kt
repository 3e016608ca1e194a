/*
 * Captures a worker, its payload, a repository and a work spec so the suspending call can run
 * later with no arguments.
 */
package app.core

import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.ConstraintTrackingWorker

/** Delegates to ConstraintTrackingWorker.d. */
private class ConstrainedWorkLambda(
    private val worker: ConstraintTrackingWorker,
    private val payload: WorkerContext,
    private val context: WorkSpecRepository,
    private val workSpec: WorkSpec,
) {
    suspend operator fun invoke() = worker.d(payload, context, workSpec)
}
