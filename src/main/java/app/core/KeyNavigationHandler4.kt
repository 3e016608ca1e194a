/*
 * Maps remote-control key presses to left, right and back callbacks, and reports whether each
 * event was consumed.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class KeyNavigationHandler4(
    private val onLeft: () -> Unit,
    private val onRight: () -> Unit,
    private val onBack: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types are ignored and left unconsumed, so each press fires its
        // callback only once.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionLeft -> { onLeft(); true }
            Key.DirectionRight -> { onRight(); true }
            // Escape acts the same as Back.
            Key.Back, Key.Escape -> { onBack(); true }
            else -> false
        }
    }
}
