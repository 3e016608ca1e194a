/*
 * Delays by 500 through DelayHelper, then sets the flag and runs the callback.
 */
package app.core

import androidx.compose.runtime.MutableState

internal suspend fun DelayedStateLambda(
    flag: MutableState<Boolean>,
    onDelayed: () -> Unit
) {
    DelayHelper.delay(500L)
    flag.value = true
    onDelayed()
}
