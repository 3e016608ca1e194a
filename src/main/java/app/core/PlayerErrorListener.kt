package app.core

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import norrarix.ott.presentation.player.PlayerViewModel

/** Hands player errors to the view model's retry logic; a ready player starts a fresh retry budget. */
class PlayerErrorListener(private val viewModel: PlayerViewModel) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) viewModel.retryCount = 0
    }

    override fun onPlayerError(error: PlaybackException) {
        viewModel.handleFailure()
    }
}
