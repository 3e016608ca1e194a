/*
 * Finishes the given activity on the key-down of Enter or D-pad center and reports the key as
 * consumed. Numpad Enter, key-up events and other keys return false. A null activity still
 * consumes the key, doing nothing.
 */
package app.core

import android.app.Activity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class EnterFinishListener(
    private val activity: Activity?
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type != KeyEventType.KeyDown) return false

        return when (keyEvent.key) {
            Key.Enter, Key.DirectionCenter -> {
                activity?.finish()
                true
            }
            else -> false
        }
    }
}
