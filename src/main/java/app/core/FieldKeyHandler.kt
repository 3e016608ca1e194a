/*
 * Key handler that, unless disabled, consumes an Enter, D-pad centre or numpad Enter key-down by
 * calling onEnter(true). All other events pass through unhandled, and so does every event while
 * disabled.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class FieldKeyHandler(
    private val disabled: Boolean,
    private val onEnter: (Boolean) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (disabled || keyEvent.type != KeyEventType.KeyDown) return false
        return if (keyEvent.key == Key.Enter || keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.NumPadEnter) {
            onEnter(true); true
        } else false
    }
}
