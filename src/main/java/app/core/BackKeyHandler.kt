/*
 * Acts as a key-event predicate. Only a left-arrow key-down returns true and is consumed; its
 * key-up and every other key return false and pass on.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Moves focus to [focusRequester] when the left arrow key is pressed and consumes that event.
 */
internal class BackKeyHandler(
    private val scope: RowScope,
    private val focusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val isLeft = keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionLeft
        if (isLeft) {
            // Any exception from requestFocus is swallowed, and the event still counts as
            // consumed.
            runCatching { focusRequester.requestFocus() }
            return true
        }
        return false
    }
}
