package app.core

import androidx.media3.common.Player
import kotlinx.coroutines.delay

/**
 * Started when the player enters buffering: if it is still buffering the same generation after
 * the stall timeout, the player is asked to recover.
 */
class BufferingWatchdogLambda(private val owner: StreamPlayer) {
    suspend operator fun invoke() {
        val gen = owner.generation
        owner.onLoading(true)
        delay(STALL_TIMEOUT_MS)
        if (gen != owner.generation) return
        val p = owner.player ?: return
        if (p.playbackState == Player.STATE_BUFFERING) owner.handlePlaybackError(p)
    }

    private companion object {
        const val STALL_TIMEOUT_MS = 18_000L
    }
}
