/*
 * Raises a loading indicator in steps. After delayMillis it shows LONG, then either waits out the
 * deadline, marks EXTRA_LONG, times out and runs onTimeout, or times out at once and runs
 * onCancel.
 */
package app.core

import androidx.compose.runtime.MutableState

class DelayedActionSuspend(
    private val delayMillis: Long,
    private val onTimeout: (() -> Unit)?,
    private val onCancel: (() -> Unit)?,
    private val deadline: Long,
    private val isLoading: MutableState<MarqueeState>,
    private val isTimedOut: MutableState<Boolean>,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        DelayHelper.delay(delayMillis)
        isLoading.value = MarqueeState.LONG
        if (onTimeout != null) {
            // deadline counts from the start, so the first delay is subtracted: deadline 5000 and
            // delay 2000 wait 3000 more, and a deadline below the delay waits 0.
            DelayHelper.delay((deadline - delayMillis).coerceAtLeast(0))
            isLoading.value = MarqueeState.EXTRA_LONG
            isTimedOut.value = true
            onTimeout.invoke()
        } else {
            isTimedOut.value = true
            onCancel?.invoke()
        }
    }
}
