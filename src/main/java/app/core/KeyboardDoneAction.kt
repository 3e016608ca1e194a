/*
 * Keyboard action handler that dismisses search by passing the keyboard controller, focus
 * requester and focus-state flag to dismissSearch. The index picks a branch, but both branches
 * make the same call.
 */
package app.core

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class KeyboardDoneAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusRequester: FocusRequester,
    private val focusState: MutableState<Boolean>,
    private val index: Int
) : Function1<KeyboardActionScope, Unit> {
    /**
     * The action scope is not used; only the values captured at construction reach dismissSearch.
     */
    override fun invoke(scope: KeyboardActionScope) {
        when (index) {
            0 -> {
                dismissSearch(keyboardController, focusRequester, focusState)
            }

            else -> {
                dismissSearch(keyboardController, focusRequester, focusState)
            }
        }
    }
}
