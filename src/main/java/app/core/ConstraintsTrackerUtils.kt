/*
 * Starts constraint tracking for one WorkSpec in a new coroutine scope built from the given
 * dispatcher and a new job. WorkSpecCollectLambda runs inside that scope with the repository and
 * listener.
 */
package app.core

import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class ConstraintsTrackerUtils {
    companion object {
        const val defaultFlags: Int = 0

        const val delayMillis: Long = 1000L

        private val TAG: String = Logger2.tagWithPrefix("WorkConstraintsTracker")

        @JvmStatic
        fun launchConstraintsTracking(repository: WorkSpecRepository, spec: WorkSpec, dispatcher: CoroutineDispatcher, listener: WorkSpecCallback): Job {
            val job = CommonUtils.create()
            CoroutineScope(dispatcher + job)
                .launch {
                    WorkSpecCollectLambda(repository, spec, listener)
                        .invoke()
                }
            // The caller owns the returned job, and cancelling it cancels the launched coroutine
            // because the scope is built on that job.
            return job
        }
    }
}
