/*
 * Observes a lifecycle and turns its stop event into a pause followed by a watch-progress save.
 * Progress is read from Compose State values at stop time, so the saved numbers are whatever was
 * last published.
 */
package app.core

import android.app.Activity
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import norrarix.ott.presentation.details.InlinePlayerViewModel
import norrarix.ott.presentation.player.WatchRecordViewModel

/**
 * Pauses the inline player and saves the watch progress through [WatchRecordViewModel] when the
 * lifecycle stops, unless the activity is only changing its configuration.
 */
internal class PlaybackSaver(
    private val activity: Activity?,
    private val player: InlinePlayerViewModel,
    private val recordViewModel: WatchRecordViewModel,
    private val contentId: Int,
    private val contentKey: String,
    private val positionState: State<Long>,
    private val durationState: State<Long>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) {
            // A null activity counts as not rotating, so the pause and save still happen.
            val rotating = activity?.isChangingConfigurations == true
            if (!rotating) {
                player.pause()
                val pos = positionState.value.toLong()
                // The player is paused even when nothing gets saved. A position of 0 or less
                // writes no record at all.
                if (pos > 0) {
                    // A negative duration is stored as 0, so for example -1 becomes 0.
                    val dur = durationState.value.toLong().coerceAtLeast(0L)
                    recordViewModel.updateProgress(contentId, contentKey, pos, dur)
                }
            }
        }
    }
}
