/*
 * Turns a key-down press of Enter, the D-pad center or numpad Enter into one onEnter call and
 * reports the event as consumed. Key-up events and all other keys return false, so they pass on to
 * other handlers.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class EnterKeyHandler(private val onEnter: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
                onEnter()
                true
            }
            else -> false
        }
    }
}
