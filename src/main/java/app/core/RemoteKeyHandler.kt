/*
 * Decides how a remote-control key press on one list item is handled, returning true to consume
 * it. Only key-down events count; Enter-like keys pass the item's link to onEnter and Back calls
 * onBack.
 */
package app.core

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import norrarix.ott.data.remote.aflaam.VideoLink

class RemoteKeyHandler(
    private val index: Int,
    private val items: List<Any>,
    private val onEnter: (VideoLink) -> Unit,
    private val link: VideoLink,
    private val onBack: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false

        return when (event.key) {
            // On the first item Up is swallowed, and likewise Down on the last, so focus can't
            // leave the list's ends.
            Key.DirectionUp -> {
                if (index == 0) true else false
            }

            Key.DirectionDown -> {
                if (index == items.lastIndex) true else false
            }

            // Sideways moves are always consumed.
            Key.DirectionLeft -> true
            Key.DirectionRight -> true
            Key.Enter,
            Key.NumPadEnter,
            Key.DirectionCenter -> {
                onEnter(link)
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
