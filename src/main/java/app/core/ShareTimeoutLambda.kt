/*
 * Emits sharing commands to producerScope. It emits START at once when replayCacheSize is
 * positive. Otherwise it waits stopTimeout, optionally emits STOP and waits replayExpiration, then
 * emits STOP_AND_RESET_REPLAY_CACHE.
 */
package app.core

import kotlinx.coroutines.delay

internal class ShareTimeoutLambda(private val config: SharingTimeouts) {
    suspend operator fun invoke(producerScope: ProducerScope<LoadState2>, replayCacheSize: Int) {
        if (replayCacheSize > 0) {
            producerScope.emit(LoadState2.START)
            return
        }
        delay(config.stopTimeout)
        // A zero or negative replayExpiration skips the STOP step and the second wait.
        if (config.replayExpiration > 0L) {
            producerScope.emit(LoadState2.STOP)
            delay(config.replayExpiration)
        }
        producerScope.emit(LoadState2.STOP_AND_RESET_REPLAY_CACHE)
    }
}
