/*
 * Runs onEnter and reports the event as consumed on key-down of Enter, the D-pad centre key or
 * numpad Enter; any other key, and every key-up, returns false so the event passes on.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class EnterKeyHandler2(private val onEnter: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return if (keyEvent.type == KeyEventType.KeyDown) {
            when (keyEvent.key) {
                Key.Enter,
                Key.DirectionCenter,
                Key.NumPadEnter -> {
                    onEnter()
                    true
                }
                else -> false
            }
        } else false
    }
}
