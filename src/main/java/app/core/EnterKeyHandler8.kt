/*
 * Maps the confirm keys to one activation callback and returns a consumed flag for a key-event
 * modifier.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

/**
 * Calls [onActivate] and returns `true` when [keyEvent] is a KeyDown on
 * Enter, DPAD-Center or NumPad-Enter; returns `false` otherwise.
 */
internal fun EnterKeyHandler8(keyEvent: KeyEvent, onActivate: () -> Unit): Boolean {
    // Filtering on KeyDown means each press fires on the way down, and its KeyUp is not consumed.
    if (keyEvent.type != KeyEventType.KeyDown) return false
    return when (keyEvent.key) {
        Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
            onActivate()
            true
        }
        else -> false
    }
}
