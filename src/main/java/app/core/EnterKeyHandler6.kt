/*
 * Runs onEnterPressed when Enter, keypad Enter or the D-pad centre key goes down, and reports that
 * event as consumed.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class EnterKeyHandler6(val onEnterPressed: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Key-up and other keys return false, so a press fires once and other events stay
        // unhandled.
        return if (keyEvent.type == KeyEventType.KeyDown && (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter || keyEvent.key == Key.DirectionCenter)) {
            onEnterPressed()
            true
        } else {
            false
        }
    }
}
