/*
 * Sets, prepares and plays the media source on the player, unless the scope is no longer active.
 */
package app.core

import androidx.media3.exoplayer.source.MediaSource
import app.core.Ah

private suspend fun PlaybackController.attachMediaSource(scope: Ah, mediaSource: MediaSource) {
    if (!CoroutineScopes.isScopeActive(scope)) return
    player?.setMediaSource(mediaSource)
    player?.prepare()
    player?.play()
}
