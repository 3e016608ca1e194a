@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.room.InvalidationTracker
import androidx.room.RoomTrackingLiveData
import kotlinx.coroutines.channels.SendChannel

// Observer for Room table invalidations. [kind] selects the reaction:
// 0 signals a channel, any other value runs the tracking LiveData's
// invalidation runnable on the main thread.
class TableChangeObserver(
    tables: Array<String>,
    val target: Any,
    val kind: Int,
) : InvalidationTracker.Observer(tables) {
    override fun onInvalidated(tables: Set<String>) {
        when (kind) {
            0 -> {
                // This cast is unchecked, so a target that is not a SendChannel fails here.
                // trySend never suspends, so a full or closed channel drops the signal.
                @Suppress("UNCHECKED_CAST")
                (target as SendChannel<Unit>).trySend(Unit)
            }
            else -> {
                val executor = ArchTaskExecutor.getInstance()
                val runnable = (target as RoomTrackingLiveData<*>).invalidationRunnable
                // Runs inline when already on the main thread, and posts the runnable to the main
                // thread otherwise.
                if (executor.isMainThread) {
                    runnable.run()
                } else {
                    executor.postToMainThread(runnable)
                }
            }
        }
    }
}
