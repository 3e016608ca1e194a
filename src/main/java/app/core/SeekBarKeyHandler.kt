/*
 * Turns d-pad key presses into a pending seek position and commits it on confirm. State lives in
 * caller-owned Compose holders, so a streak and a pending value survive a new handler instance.
 * Left and right only update the pending value, and a confirm key is the only path to
 * onValueChange.
 */
package app.core

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Accelerated seek logic for d-pad presses on the seekbar.
 *
 * Behaviour:
 *  - As the user holds left/right, each subsequent press within a
 *    700 ms streak window increases the step magnitude.
 *  - From the 7th press of a streak on, the step is held at 5 minutes per tick.
 *  - On `OK`/`Center`/`NumPadEnter`, the queued seek value is flushed
 *    via [onValueChange], and the queued value is cleared.
 */
class SeekBarKeyHandler(
    private val maxValue: Long,
    private val initialValue: Long,
    private val lastPressTime: MutableLongState,
    private val pressCount: MutableIntState,
    private val valueState: MutableState<Long?>,
    private val onValueChange: (Long) -> Unit,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and repeat events are not consumed, so they reach other handlers.
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            Key.DirectionLeft, Key.DirectionRight -> {
                // A zero or negative duration still consumes arrow presses, but nothing is queued.
                if (maxValue <= 0L) return true
                val now = System.currentTimeMillis()
                // The streak count is capped at 7. A gap of 700 ms or more resets it to 0. Within
                // one streak, the step goes: press 1 gives 10 s, presses 2 and 3 give 30 s,
                // presses 4 and 5 give 1 min, press 6 gives 2 min, and press 7 onward gives 5 min.
                pressCount.intValue = if (now - lastPressTime.longValue < 700L) {
                    (pressCount.intValue + 1).coerceAtMost(7)
                } else {
                    0
                }
                lastPressTime.longValue = now

                val stepMs = when {
                    pressCount.intValue >= 6 -> 5 * 60_000L
                    pressCount.intValue >= 5 -> 2 * 60_000L
                    pressCount.intValue >= 3 -> 1 * 60_000L
                    pressCount.intValue >= 1 -> 30_000L
                    else -> 10_000L
                }
                // Steps build on the pending value. initialValue is used only when nothing is
                // pending.
                val base = valueState.value ?: initialValue
                val direction = if (event.key == Key.DirectionRight) +1L else -1L
                // The result is clamped to 0..maxValue. For example, a pending value of 20 000
                // minus a 30 000 step gives 0.
                val next = (base + direction * stepMs).coerceIn(0L, maxValue)
                valueState.value = next
                return true
            }
            Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
                // If nothing is pending, onValueChange is not called. The pending value is cleared
                // either way.
                valueState.value?.let { onValueChange(it) }
                valueState.value = null
                return true
            }
        }
        return false
    }
}
