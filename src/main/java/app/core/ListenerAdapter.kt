/*
 * Routes error and config-update callbacks by kind. Kind 0 treats the owner as a ResponseHolder
 * and only reacts to errors. Any other kind treats the owner as a RemoteConfigHolder and, on a
 * config update, loads both stores and chains their combined result on the holder's executor.
 */
package app.core

import java.util.Objects

class ListenerAdapter(
    private val owner: Any,
    private val kind: Int,
) {
    fun onError(error: FetchFailure) {
        when (kind) {
            0 -> {
                val holder = owner as ResponseHolder
                // The flag is set under the holder's lock before handleError runs.
                synchronized(holder) { holder.errorReceived = true }
                holder.handleError(error)
            }
            else -> {
                error.message
            }
        }
    }
    fun onConfigUpdate(configUpdate: ConfigChange) {
        when (kind) {
            // Kind 0 ignores config updates.
            0 -> {
            }
            else -> {
                Objects.toString(configUpdate.content)
                // This cast throws ClassCastException if the owner is not a RemoteConfigHolder.
                val holder = owner as RemoteConfigHolder
                val activateTask = holder.primaryStore.load()
                val fetchTask = holder.secondaryStore.load()
                // Wait for both results, then hand them to the combined handler.
                FlowFactory.allOf(arrayOf(activateTask, fetchTask))
                    .chain(holder.executor, CombinedResultHandler(holder, activateTask, fetchTask, 1))
                    .onComplete(ExecutorHolder2.executor, CollectorAdapter(SwitchLambda(12), 10))
            }
        }
    }
    private fun onConfigIgnored(configUpdate: ConfigChange) {}
}
