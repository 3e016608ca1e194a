package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlin.collections.lastIndex

/**
 * Keyboard navigation handler for a vertical list of items.
 *
 * @param index      Current position in the items list.
 * @param onMove     Called when the user moves focus: (newItem, newIndex).
 * @param items      Ordered list of items.
 * @param onEscape   Called on Escape.
 * @param leftState  Set to true on DirectionLeft; while it is true, no event is handled.
 * @param enterState Set to true on Enter/Center/NumPadEnter; while it is true, no event is handled.
 * @param focusState Set to true on every key-down that gets past the two flags above.
 */
class KeyNavigationHandler(
    private val index: Int,
    private val onMove: (Any?, Int) -> Unit,
    private val items: List<*>,
    private val onEscape: () -> Unit,
    private val leftState: MutableState<Boolean>,
    private val enterState: MutableState<Boolean>,
    private val focusState: MutableState<Boolean>
) {
    operator fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types return false, so they pass on unhandled.
        if (event.type != KeyEventType.KeyDown) return false
        val isExpanded = ComposeListScreen.isExpanded(leftState)
        if (isExpanded) return false
        if (ComposeListScreen.isExpanded(enterState)) return false
        // Set before the key is matched, so even keys returned unhandled mark focus.
        focusState.value = true
        when (event.key) {
            Key.DirectionLeft -> {
                leftState.value = true
                return true
            }
            Key.DirectionUp -> {
                // Up and Down move one step, stop at the ends, and still consume the key there.
                if (index > 0) onMove(items[index - 1], index - 1)
                return true
            }
            Key.DirectionDown -> {
                if (index < items.lastIndex) onMove(items[index + 1], index + 1)
                return true
            }
            Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                // Enter only raises the flag; while it stays true, later keys are ignored.
                enterState.value = true
                return true
            }
            Key.Escape -> {
                onEscape()
                return true
            }
            else -> return false
        }
    }
}
