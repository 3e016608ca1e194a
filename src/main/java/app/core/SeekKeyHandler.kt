/*
 * Handles remote key-down events: left and right call onSeek with the position moved by 500, and
 * Back calls onBack. Handled keys return true to consume the event. Key-up events and other keys
 * return false so they pass on.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class SeekKeyHandler(
    private val onSeek: (Long) -> Unit,
    private val position: Long,
    private val onBack: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Acting only on KeyDown means one press seeks once, not also on release.
        if (e.type != KeyEventType.KeyDown) return false
        return when (e.key) {
            Key.DirectionLeft -> {
                // No lower bound is applied, so position 200 passes -300 to onSeek.
                onSeek(position - 500)
                true
            }

            Key.DirectionRight -> {
                onSeek(position + 500)
                true
            }

            Key.Back -> {
                onBack()
                true
            }

            else -> false
        }
    }
}
