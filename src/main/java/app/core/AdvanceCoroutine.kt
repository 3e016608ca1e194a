/*
 * Runs a delayed reload of the current source for NetworkState, tied to the generation value the
 * caller captured.
 */
package app.core

import kotlinx.coroutines.delay

internal suspend fun StreamPlayer.AdvanceCoroutine(delayMillis: Long, generationAtRequest: Long) {
    delay(delayMillis)
    // Drop the request if the generation was bumped while we were sleeping.
    if (generationAtRequest != generation) return
    loadCurrentSource()
}
