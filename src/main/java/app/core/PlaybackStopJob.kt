/*
 * Acts as a watchdog that waits six seconds after playback starts. If the player has not moved
 * past the start position, it stops the player and either advances to the next source or reports a
 * failure.
 */
package app.core

import androidx.media3.common.Player
import kotlinx.coroutines.delay

class PlaybackStopJob(private val expectedVersion: Long, private val controller: StreamPlayer, private val startPosition: Long) {
    suspend fun run() {
        delay(6000)
        // A different generation means a newer attempt has started, so this job does nothing.
        if (expectedVersion != controller.generation) return
        val player = controller.player ?: return
        // For example, with a start of 10000 ms, a position of 10400 counts as stalled, while
        // 10600 counts as progressing.
        if (player.currentPosition > startPosition + 500L) return
        if (!player.playWhenReady || player.playbackState == Player.STATE_ENDED) return

        controller.lastPosition = null
        player.stop()
        // The last position is cleared before the source changes, so the next source does not
        // resume from it.
        if (controller.sources.isNotEmpty()) controller.advanceSource() else controller.handleFailure()
    }
}
