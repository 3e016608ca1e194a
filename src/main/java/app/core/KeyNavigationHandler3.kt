/*
 * Maps D-pad and back keys to callbacks, returning true when it consumed the event and false for
 * any other key.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Handles key events for D-pad navigation. */
class KeyNavigationHandler3(
    private val onLeft: () -> Unit,
    private val onRight: () -> Unit,
    private val onUp: () -> Unit,
    private val onDown: () -> Unit,
    private val onBack: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down counts, so one press fires its callback once; key-up is left unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionLeft -> { onLeft(); true }
            Key.DirectionRight -> { onRight(); true }
            Key.DirectionUp -> { onUp(); true }
            Key.DirectionDown -> { onDown(); true }
            // Escape acts the same as Back.
            Key.Back, Key.Escape -> { onBack(); true }
            else -> false
        }
    }
}
