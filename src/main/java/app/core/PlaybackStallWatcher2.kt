/*
 * Polls the player every 3 seconds after an initial 3 second wait. It calls viewModel.onStalled
 * when the rendered-output buffer count stays the same for 18 seconds during playback. It returns
 * once the scope stops being active.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.player.PlayerViewModel
import kotlinx.coroutines.isActive

class PlaybackStallWatcher2(private val viewModel: PlayerViewModel) {
    suspend fun watch(scope: CoroutineScope) {
        var lastCount = -1
        var lastProgressAt = System.currentTimeMillis()

        if (!scope.isActive) return
        DelayHelper.delay(3000)
        while (true) {
            val player = viewModel.exoPlayer
            if (player == null || !player.isPlaying || player.videoFormat == null) {
                // A paused or absent player resets the baseline to -1. On resume the first count
                // then differs, and the stall timer restarts.
                lastCount = -1
            } else {
                val counters = player.videoDecoderCounters
                if (counters != null) {
                    val count = counters.renderedOutputBufferCount
                    val now = System.currentTimeMillis()
                    when {
                        count != lastCount -> { lastCount = count; lastProgressAt = now }
                        // If the count stays at 500 from t=0, the first poll with 18000 ms elapsed
                        // fires, near t=18 s. The timer then restarts, so it fires again 18 s
                        // later if the count is still stuck.
                        now - lastProgressAt >= PlayerViewModel.STALL_TIMEOUT_MS -> {
                            viewModel.onStalled()
                            lastProgressAt = now
                        }
                    }
                }
            }
            if (!scope.isActive) return
            DelayHelper.delay(3000)
        }
    }
}
