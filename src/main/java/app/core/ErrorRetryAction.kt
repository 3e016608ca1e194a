package app.core

/** Retry step of [LiveTvAudioPlayer]'s policy; kind 3 plays the current stream again from scratch. */
class ErrorRetryAction(
    private val player: LiveTvAudioPlayer,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            3 -> {
                val url = player.currentUrl ?: return
                // play() keeps a live player on the same URL, so the failed one goes first.
                player.release()
                player.play(url)
            }
            else -> Unit
        }
    }
}
