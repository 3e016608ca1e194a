/*
 * Waits one second, then restarts the current player from its default position, unless a newer
 * generation has replaced it in the meantime.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SeekAfterDelay(val expectedToken: Long, val playerHolder: StreamPlayer) :
        suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(p1: CoroutineScope) {
            delay(1000)
            // Skip if the generation changed while waiting.
            if (expectedToken != playerHolder.generation) return
            // If the player is null, each call is skipped.
            playerHolder.player?.seekToDefaultPosition()
            playerHolder.player?.prepare()
            playerHolder.player?.play()
        }

    }
