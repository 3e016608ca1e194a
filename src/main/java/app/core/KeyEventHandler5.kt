/*
 * Handles D-pad select keys by telling presses apart over time. Key down starts a timed coroutine
 * that records which action won, and key up then either runs that action or only consumes the
 * event if the timed path already ran it. Non-select keys go to the fallback handler, and so does
 * every key when neither onBack nor onEnter is set. The three MutableState fields carry the press
 * from the down event to the up event.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class KeyEventHandler5(
    private val onBack: (() -> Unit)?,
    private val onEnter: (() -> Unit)?,
    private val scope: CoroutineScope,
    private val onSelect: () -> Unit,
    private val onUnhandledKey: (Key) -> Boolean,
    private val pressState: MutableState<MarqueeState>,
    private val longPressed: MutableState<Boolean>,
    private val pressJob: MutableState<Job?>,
    private val delayMillis: Long,
    private val longPressMillis: Long
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        val key = event.key
        val hasCustomSelect = onBack != null || onEnter != null
        val isSelectKey = key == Key.Enter || key == Key.DirectionCenter || key == Key.NumPadEnter

        return when {
            !hasCustomSelect || !isSelectKey -> {
                // Other keys go to the fallback handler, on key down only.
                if (event.type == KeyEventType.KeyDown) onUnhandledKey(key) else false
            }

            event.type == KeyEventType.KeyDown -> {
                // Held-key repeats have a repeatCount above zero and are consumed without
                // restarting the timer, so only the first key down starts a press.
                if (native.repeatCount == 0) {
                    pressState.value = MarqueeState.NONE
                    longPressed.value = false
                    // Cancelling any earlier job keeps a stale press from writing its outcome over
                    // this one.
                    pressJob.value?.cancel()

                    pressJob.value = scope.launch() {
                        val outcome = DPadSelect.awaitOutcome(
                            longPressMillis,
                            delayMillis
                        )

                        pressState.value = outcome.state
                        longPressed.value = outcome.longPressed

                        when (outcome.state) {
                            MarqueeState.MAXIMIZED -> onEnter?.invoke()
                            MarqueeState.MINIMIZED -> onBack?.invoke()
                            MarqueeState.NONE -> Unit
                        }
                    }
                }
                true
            }

            event.type == KeyEventType.KeyUp -> {
                val longPressWinner = pressState.value

                // The state is read before cancelling so that an outcome the job already wrote
                // still decides. A job that is still waiting leaves the state at NONE, and then no
                // action runs.
                pressJob.value?.cancel()

                // If long-press already fired, just consume KEY_UP; otherwise act on the recorded press now.
                if (!longPressed.value) {
                    when (longPressWinner) {
                        MarqueeState.MAXIMIZED -> onSelect()
                        MarqueeState.MINIMIZED -> onBack?.invoke()
                        MarqueeState.NONE -> Unit
                    }
                }

                // Reset for next interaction.
                pressState.value = MarqueeState.NONE
                // Only pressState is reset here. longPressed keeps its value until the next first
                // key down clears it.
                true
            }

            else -> false
        }
    }
}
