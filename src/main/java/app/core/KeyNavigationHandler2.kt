/*
 * Handles key presses for one row of a vertical list. Enter, DirectionCenter and NumPadEnter
 * invoke onSelect, and Up and Down move focus to the neighbouring row's FocusRequester. Only
 * KeyDown events are handled, and returning true consumes the event.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class KeyNavigationHandler2(
    private val onSelect: () -> Unit,
    private val index: Int,
    private val items: List<Any>,
    private val scope: ColumnScope,
    private val focusRequesters: Array<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Ignoring KeyUp means each press acts only once.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        return when (keyEvent.key) {
             Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
                onSelect()
                true
            }
            Key.DirectionDown -> {
                // The bound comes from items.lastIndex, but focusRequesters is indexed directly.
                // runCatching absorbs any exception from the lookup or from requestFocus.
                if (index < items.lastIndex) {
                    runCatching { focusRequesters[index + 1].requestFocus() }
                }
                // Down returns true even on the last row, so the event is consumed and focus stays
                // where it is. Up does the same on the first row.
                true
            }
            Key.DirectionUp -> {
                if (index > 0) {
                    runCatching { focusRequesters[index - 1].requestFocus() }
                }
                true
            }
            else -> false
        }

    }
}
