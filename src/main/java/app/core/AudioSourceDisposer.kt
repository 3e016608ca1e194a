package app.core

/** Give-up step of [LiveTvAudioPlayer]'s policy; kind 0 frees the player and reports the error. */
class AudioSourceDisposer(
    private val player: LiveTvAudioPlayer,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                player.release()
                player.onError()
            }
            else -> Unit
        }
    }
}
