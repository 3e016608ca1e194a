/*
 * Runs onEnter on the key-down of Enter, D-pad center or numpad Enter and reports the event as
 * consumed; other keys return false.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class KeyEventHandler8(
    private val onEnter: () -> Unit
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Key-up returns false, so each press triggers onEnter once.
        if (keyEvent.type != KeyEventType.KeyDown) return false

        return when (keyEvent.key) {
            Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
                onEnter()
                true
            }
            else -> false
        }
    }
}
