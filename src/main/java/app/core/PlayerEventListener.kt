/*
 * Forwards player events to the view model. When playback reaches READY, it resets retryCount and
 * clears attempt_pending in the tunneling_crash_guard preferences. Each error records whether the
 * HTTP status was 429, then calls handleFailure with that same flag.
 */
package app.core

import android.content.Context
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class PlayerEventListener(private val viewModel: TvPlayerViewModel) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) {
            viewModel.retryCount = 0
            // The safe calls mean nothing is written when appContext is null. apply writes the
            // preference asynchronously.
            viewModel.appContext?.applicationContext
                ?.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
                ?.edit()
                ?.putBoolean("attempt_pending", false)
                ?.apply()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val errorCode = error.errorCodeName
        val responseCode = viewModel.httpResponseCodeOf(error)
        // The flag is set before handleFailure runs, so it already reflects this error while
        // failure handling proceeds.
        viewModel._rateLimited.value = responseCode == 429
        viewModel.handleFailure(responseCode == 429)
    }
}
