/*
 * Applies a batch of playback settings to the controller. When there is a player and a finite
 * speed, it then runs the load work in the context chosen by mode and keeps the controller marked
 * active while that work runs.
 */
package app.core

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job

internal class PlaybackLoadAction(
    private val controller: PlaybackController,
    private val index: Int,
    private val position: Int,
    private val autoPlay: Boolean,
    private val speed: Float,
    private val player: PlaybackMedia?,
    private val volume: Float,
    private val muted: Boolean,
    private val live: Boolean,
    private val mode: PlaybackScope
) {
    suspend operator fun invoke() {
        controller.updateIndex(index)
        controller.positionState.value = position
        controller.autoPlayState.value = autoPlay
        controller.speedState.value = speed
        // The range is cleared on every load, before any early return.
        controller.rangeState.value = null
        controller.playerState.value = player
        controller.updateVolume(volume)
        controller.mutedState.value = muted
        if (!live) controller.lastFrameTimeState.value = Long.MIN_VALUE

        if (player == null) {
            controller.activeState.value = false
            return
        }

        // An infinite speed ends the load here: the volume comes from the configured value instead
        // of the requested one, and the index is set to position.
        if (speed.isInfinite()) {
            val configuredVolume = controller.configuredVolumeState.value
            controller.updateVolume(configuredVolume.toFloat())
            controller.activeState.value = false
            controller.updateIndex(position)
            return
        }

        controller.activeState.value = true
        try {
            val context = when (mode) {
                PlaybackScope.Main -> EmptyCoroutineContext
                PlaybackScope.PlayerDispatcher -> PlaybackDispatchers.player
            }
            val job = coroutineContext.job
            CoroutineLauncher.withContext(context, PlaybackLoadWork(mode, job, position, index, controller, null))
            // Throws if the caller was cancelled while the work ran, instead of returning
            // normally.
            coroutineContext.ensureActive()
        } finally {
            // Runs on success, failure or cancellation, so the active flag is reset however the
            // work ends.
            controller.setActive(false)
        }
    }
}
