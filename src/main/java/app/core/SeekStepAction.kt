/*
 * Callable that moves positionState by a fixed 100 and asks the controller's retry policy to seek
 * by the same amount in coroutineScope. Indexes 0 and 2 step forward; index 1 and any other value
 * step back.
 */
package app.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class SeekStepAction(
    private val seekController: LiveTvAudioPlayer,
    private val coroutineScope: CoroutineScope,
    private val positionState: MutableState<Long>,
    private val actionIndex: Int
) : () -> Unit {
    override fun invoke() {
        // Example: actionIndex 3 goes to the else branch, so both the state and the seek move by
        // -100.
        when (actionIndex) {
            0 -> {
                positionState.value += 100L
                seekController.retryPolicy.seekBy(100L, coroutineScope)
            }
            1 -> {
                positionState.value += -100L
                seekController.retryPolicy.seekBy(-100L, coroutineScope)
            }
            2 -> {
                positionState.value += 100L
                seekController.retryPolicy.seekBy(100L, coroutineScope)
            }
            else -> {
                positionState.value += -100L
                seekController.retryPolicy.seekBy(-100L, coroutineScope)
            }
        }
    }
}
