/*
 * Consumes every Back or Escape key event, on key down as well as key up, but runs an action only
 * on key up: primaryAction when onBack is true, otherwise openScreen.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class BackKeyHandler2(
    val primaryAction: () -> Unit,
    val openScreen: () -> Unit,
    val onBack: Boolean
) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val back = keyEvent.key == Key.Back
        if (!back && keyEvent.key != Key.Escape) return false
        if (keyEvent.type == KeyEventType.KeyUp) {
            (if (onBack) primaryAction else openScreen).invoke()
        }
        return true
    }
}
