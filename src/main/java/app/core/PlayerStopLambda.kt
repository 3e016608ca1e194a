package app.core

/**
 * Stops the player, if any, and reports that playback is off.
 */
fun PlaybackController.stopPlayback() {
    player?.stop()
    onPlayingChanged(false)
}
