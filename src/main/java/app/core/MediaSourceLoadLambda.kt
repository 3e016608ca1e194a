/*
 * Sets, prepares and plays the media source on the player, unless the scope is no longer active.
 */
package app.core

import androidx.media3.exoplayer.source.MediaSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private suspend fun PlaybackController.attachMediaSource(scope: CoroutineScope, mediaSource: MediaSource) {
    if (!scope.isActive) return
    player?.setMediaSource(mediaSource)
    player?.prepare()
    player?.play()
}
