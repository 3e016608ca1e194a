/*
 * Handles key presses for one row of a vertical list. Up and Down move focus to the neighbouring
 * row's requester, confirm keys pass this row's item to onItemSelected, and Back calls onBack.
 * Only key-down events are acted on, and other keys are not handled.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

class GridKeyNavigator(
    private val index: Int,
    private val scope: LazyItemScope,
    private val items: List<Any>,
    private val onItemSelected: (SelectableItem) -> Unit,
    private val item: SelectableItem,
    private val onBack: () -> Unit,
    private val requesters: Array<FocusRequester>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionUp -> {
                // Any exception from requestFocus is discarded. The event is still consumed at
                // index 0, so no default focus search runs past the first row.
                if (index > 0) runCatching { requesters[index - 1].requestFocus() }
                true
            }
            Key.DirectionDown -> {
                if (index < items.lastIndex) {
                    runCatching { requesters[index + 1].requestFocus() }
                }
                true
            }
            Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> {
                onItemSelected(item)
                true
            }
            Key.Back -> {
                onBack()
                true
            }
            else -> false
        }
    }
}
