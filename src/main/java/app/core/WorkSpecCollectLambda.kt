/*
 * Collects the flow from repo.track for the worker through an IndexedCollector, suspending until
 * collection ends.
 */
package app.core

import androidx.work.impl.model.WorkSpec

internal suspend fun collectWorkSpec(repo: WorkSpecRepository, worker: WorkSpec, callback: ConstraintsListener) {
    repo.track(worker).collect(IndexedCollector(callback, worker, 5))
}
