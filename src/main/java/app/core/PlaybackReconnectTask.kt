package app.core

import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Run when a network comes back: a live channel left idle or buffering by the outage moves on to
 * its next list entry.
 */
class PlaybackReconnectTask(
    private val controller: PlaybackController,
    completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val p = controller.player ?: return
        if (p.playbackState == Player.STATE_IDLE || p.playbackState == Player.STATE_BUFFERING) {
            controller.advanceToNext()
        }
    }
}
