/*
 * Handles D-pad keys for a list of language options. Only key-down events are acted on. The
 * returned Boolean tells Compose whether the event was consumed, so returning false lets default
 * focus movement proceed.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DpadKeyHandler(
    private val items: List<LanguageOption>,
    private val focusRequesters: Array<FocusRequester>,
    private val scope: CoroutineScope,
    private val rowItems: List<Any>,
    private val onBack: () -> Unit,
    private val selectedId: MutableState<String>,
    private val listState: LazyListState,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        var z: Boolean
        if (e.type == KeyEventType.KeyDown) {
            val key: Key = e.key
            if (key == Key.DirectionUp) {
                val iterator = items.iterator()
                var i: Int = 0
                // Linear search for the option whose code matches selectedId; i ends as its index,
                // or -1 when nothing matches.
                while (true) {
                    if (!iterator.hasNext()) {
                        i = -1
                        break
                    } else if (iterator.next().code == selectedId.value) {
                        break
                    } else {
                        i++
                    }
                }
                // An unmatched selection (-1) becomes 0. With codes [en, fr] and "fr" selected,
                // focus goes to index 1.
                val coerceAtLeast: Int = i.coerceAtLeast(0)
                // With no focus requesters nothing is launched, yet Up is still consumed.
                if (focusRequesters.isNotEmpty()) {
                    scope.launch(block = ScrollAndFocus(coerceAtLeast, listState, focusRequesters))
                }
                z = true
            } else if (key == Key.DirectionDown) {
                // Down is consumed only when rowItems is empty, so focus cannot move into an empty
                // row.
                z = rowItems.isEmpty()
            } else if (key == Key.DirectionRight) {
                // Right is always consumed, so focus never leaves the list sideways.
                z = true
            } else if (key == Key.Back || key == Key.DirectionLeft) {
                onBack()
                z = true
            } else {
                z = false
            }
        } else {
            // Key-up and other event types are never consumed.
            z = false
        }
        return z
    }
}
