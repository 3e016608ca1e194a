package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Handles a Right key press by asking [onRightKey] whether it consumed the event. */
private class RightKeyHandler(private val onRightKey: () -> Boolean) : (KeyEvent) -> Boolean {
    /**
     * Only key-down is checked, so one press calls onRightKey once; false lets the event
     * propagate.
     */
    override fun invoke(e: KeyEvent): Boolean =
        e.type == KeyEventType.KeyDown && e.key == Key.DirectionRight && onRightKey()
}
