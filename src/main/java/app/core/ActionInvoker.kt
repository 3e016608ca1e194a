package app.core

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset

/**
 * Action adapter: wraps a side-effect lambda for tap ([Offset]),
 * [KeyboardActionScope] and [FocusState] callbacks; on focus changes the
 * action only runs once focused.
 */
class ActionInvoker(val action: () -> Unit, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            // Only kind 5 expects a FocusState, and losing focus does nothing. Every other kind
            // ignores value entirely.
            5 -> if ((value as FocusState).isFocused) {
                this.action()
            }
            else -> this.action()
        }
    }
}
