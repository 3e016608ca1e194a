/*
 * Handles key events so that select keys (center, Enter, numpad Enter) run a press-and-release
 * sequence, while other keys go to a key-press callback. A select press starts a coroutine job
 * kept in jobHolder. The release cancels that job and checks dismissedState to decide whether the
 * release action runs.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class KeyEventHandler6(
    private val onSelect: (() -> Unit)?,
    private val scope: CoroutineScope,
    private val onKeyUp: () -> Unit,
    private val onKeyPressed: (Key) -> Boolean,
    private val dismissedState: MutableState<Boolean>,
    private val jobHolder: MutableState<Job?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        val key = event.key
        val isSelect = key == Key.DirectionCenter || key == Key.Enter || key == Key.NumPadEnter
        // Select keys start a job on press and cancel it on release.
        return if (onSelect != null && isSelect) {
            when (event.type) {
                KeyEventType.KeyDown -> {
                    // Auto-repeat KeyDowns are still consumed but start nothing, so holding the
                    // key launches only one job.
                    if (nativeEvent.repeatCount == 0) {
                        dismissedState.value = false
                        jobHolder.value?.cancel()
                        jobHolder.value = CoroutineLauncher.launch(
                            scope, null, null, {
                                DelayedStateLambda(
                                    flag = dismissedState,
                                    onDelayed = onSelect,
                                )
                            }
                        )
                    }
                    true
                }
                KeyEventType.KeyUp -> {
                    jobHolder.value?.cancel()
                    // dismissedState is cleared on press and handed to the launched block; if it
                    // is true by release time, onKeyUp is skipped.
                    if (!dismissedState.value) {
                        onKeyUp()
                    }
                    true
                }
                else -> false
            }
        } else if (event.type == KeyEventType.KeyDown && onKeyPressed(key)) {
            true
        } else {
            false
        }
    }
}
