/*
 * Handles key presses for one row of a vertical list of playback speed choices. Only key-down
 * events count. The arrow keys move focus between neighbouring rows through the shared requesters
 * array, the confirm keys pass this row's amount to onConfirm, and Back calls onBack.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

class KeyNavHandler(private val index: Int, private val scope: ColumnScope, private val onConfirm: (Float) -> Unit, private val amount: Float, private val onBack: () -> Unit, private val requesters: Array<FocusRequester>) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            // Focus moves only when a neighbour exists, and the downward move is bounded by
            // playbackSpeeds.lastIndex. Presses at either end are still consumed, and runCatching
            // drops any failure from requestFocus.
            Key.DirectionUp -> { if (index > 0) runCatching { requesters[index - 1].requestFocus() }; true }
            Key.DirectionDown -> { if (index < playbackSpeeds.lastIndex) runCatching { requesters[index + 1].requestFocus() }; true }
            Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> { onConfirm(amount); true }
            Key.Back -> { onBack(); true }
            else -> false
        }
    }
}
