package app.core

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * Feeds a live channel's player events into [PlaybackController]'s recovery: a ready stream clears
 * the retry counters, an ended or failing one is retried, restarted or replaced by the next list
 * entry.
 */
class PlaybackEventListener(private val controller: PlaybackController) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_READY -> {
                controller.retryCount = 0
                controller.stallCount = 0
                controller.cycleCount = 0
                controller.itemAttempt = 0
                controller.fallbackNotified = false
                controller.advancing = false
                controller.switching = false
                controller.startIndex = controller.currentIndex
                controller.onLoading(false)
                controller.onStreamReady?.invoke()
            }
            Player.STATE_BUFFERING -> controller.onLoading(true)
            // A live stream that ends has dropped; a finite one has finished.
            Player.STATE_ENDED -> {
                controller.onPlaybackEnd?.invoke()
                controller.stopAndAdvance()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val player = controller.player ?: return
        when (error.errorCode) {
            PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> {
                player.seekToDefaultPosition()
                player.prepare()
            }
            in PlaybackController.drmErrorCodes, in PlaybackController.retryableErrorCodes -> controller.advanceToNext()
            else -> controller.restartPlayback(player)
        }
    }
}
