package app.core

import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Run when a network comes back: a player left idle or buffering by the outage reloads its current
 * source.
 */
class NetworkReconnectTask(
    private val owner: StreamPlayer,
    completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val p = owner.player ?: return
        if (p.playbackState == Player.STATE_IDLE || p.playbackState == Player.STATE_BUFFERING) {
            owner.generation++
            owner.loadCurrentSource()
        }
    }
}
