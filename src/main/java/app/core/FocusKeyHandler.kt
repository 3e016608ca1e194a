/*
 * Handles key events for a column: on key-down, Up asks the given FocusRequester for focus and
 * Back or Escape calls onBack, and both count as handled. Every other key, and every key-up,
 * returns false so the event keeps propagating.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

class FocusKeyHandler(
    private val columnScope: ColumnScope,
    private val onBack: () -> Unit,
    private val focusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        var handled = false
        if (event.type == KeyEventType.KeyDown) {
            when (event.key) {
                Key.DirectionUp -> {
                    // runCatching absorbs the exception requestFocus throws when the requester is
                    // not attached to a focusable node, so the key is still reported as handled.
                    kotlin.runCatching { focusRequester.requestFocus() }
                    handled = true
                }
                Key.Back, Key.Escape -> {
                    onBack()
                    handled = true
                }
            }
        }
        return handled
    }
}
