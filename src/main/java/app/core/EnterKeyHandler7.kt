/*
 * Consumes key-down of Enter, D-pad center or numpad Enter and calls onEnter. Key-up of those
 * keys, and every other key, returns false so the event passes on to other handlers.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class EnterKeyHandler7(val onEnter: () -> Unit) : Function1<KeyEvent, Boolean> {

    override operator fun invoke(e: KeyEvent): Boolean {
        if (e.type == KeyEventType.KeyDown) {
            if (e.key == Key.Enter || e.key == Key.DirectionCenter || e.key == Key.NumPadEnter) {
                this.onEnter.invoke()
                return true
            }
            return false
        }
        return false
    }
}
