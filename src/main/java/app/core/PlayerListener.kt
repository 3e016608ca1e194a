package app.core

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/** Feeds [owner]'s player state to its retry policy: errors retry, playing resets the count. */
class PlayerListener(private val owner: LiveTvAudioPlayer) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        owner.retryPolicy.onFailure()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) owner.retryPolicy.onSuccess()
    }
}
