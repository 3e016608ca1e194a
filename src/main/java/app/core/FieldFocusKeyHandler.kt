/*
 * Handles key presses while a field has focus. Back or Escape, Down and Up each call
 * hideKeyboardAndRequestFocus with the same four collaborators plus a direction, and the key
 * counts as consumed.
 */
package app.core

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class FieldFocusKeyHandler(
    private val keyboardController: SoftwareKeyboardController?,
    private val onUnhandled: (FocusDirection?) -> Unit,
    private val focusRequester: FocusRequester,
    private val focusManager: FocusManager,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only key-down events are acted on, so the matching key-up never triggers the step a
        // second time; false leaves the event to other handlers.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        return when (keyEvent.key) {
            Key.Back, Key.Escape -> {
                // Back and Escape pass a null direction, unlike the arrow keys.
                hideKeyboardAndRequestFocus(keyboardController, onUnhandled, focusRequester, focusManager, null); true
            }

            Key.DirectionDown -> {
                hideKeyboardAndRequestFocus(
                    keyboardController,
                    onUnhandled,
                    focusRequester,
                    focusManager,
                    androidx.compose.ui.focus.FocusDirection.Down,
                ); true
            }

            Key.DirectionUp -> {
                hideKeyboardAndRequestFocus(
                    keyboardController,
                    onUnhandled,
                    focusRequester,
                    focusManager,
                    androidx.compose.ui.focus.FocusDirection.Up,
                ); true
            }

            else -> false
        }
    }
}
