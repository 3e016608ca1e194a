/*
 * Key-preview handler that moves focus sideways on DPAD Left and Right, leaving other keys and all
 * KeyUp events unconsumed.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Routes a DPAD-Left / DPAD-Right key-down to [leftFocus] / [rightFocus]
 * unless [disabled]. Returns `true` when the event was handled, even if the
 * focus request itself failed.
 */
private fun FieldKeyPreviewHandler(
    disabled: Boolean,
    leftFocus: FocusRequester,
    rightFocus: FocusRequester,
    columnScope: ColumnScope,
    keyEvent: KeyEvent,
): Boolean {
    // While disabled, nothing is consumed, so left and right presses fall through to other
    // handlers.
    if (disabled || keyEvent.type != KeyEventType.KeyDown) return false
    // Any other key maps to null, and the elvis returns false before any focus request.
    val target = when (keyEvent.key) {
        Key.DirectionLeft -> leftFocus
        Key.DirectionRight -> rightFocus
        else -> null
    } ?: return false
    runCatching { target.requestFocus() }
    return true
}
