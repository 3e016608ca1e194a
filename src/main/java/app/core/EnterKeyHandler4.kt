/*
 * Key handler that calls onEnter on key-down of Enter, DirectionCenter or NumPadEnter and returns
 * true to consume the event. Key-up events and other keys return false.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class EnterKeyHandler4(private val onEnter: () -> Unit) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.DirectionCenter || event.key == Key.NumPadEnter)
        ) { onEnter(); true } else false
}
