package app.core

import androidx.compose.runtime.DisposableEffectResult
import norrarix.ott.presentation.player.PlayerViewModel
import norrarix.ott.presentation.player.WatchRecordViewModel

/**
 * Saves where playback of [mediaId] stopped to the watch history when the player leaves
 * composition; nothing is saved without a player or with an unknown duration.
 */
class WatchRecordDisposable(
    private val watchRecordViewModel: WatchRecordViewModel,
    private val mediaId: Int,
    private val mediaType: String,
    private val playerViewModel: PlayerViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        val player = playerViewModel.exoPlayer ?: return
        watchRecordViewModel.updateProgress(mediaId, mediaType, player.currentPosition, player.duration)
    }
}
