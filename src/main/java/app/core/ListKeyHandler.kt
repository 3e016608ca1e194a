/*
 * Key handler for the item at index among items, returning true to consume a key-down and false to
 * let it pass. Up is always swallowed and Left and Right only at the ends. Down launches a
 * scroll-and-focus job on scope unless isLastPage. Back calls onBack.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope

internal class ListKeyHandler(
    private val index: Int,
    private val items: List<*>,
    private val isLastPage: Boolean,
    private val scope: CoroutineScope,
    private val onBack: () -> Unit,
    private val listState: LazyListState,
    private val focusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type == KeyEventType.KeyDown) {
            when (keyEvent.key) {
                Key.DirectionUp -> return true
                // Consumed only at the first item, so Left at index 0 stops, while Left at index 2
                // passes through.
                Key.DirectionLeft -> return index == 0
                // With five items lastIndex is 4. An empty list gives -1, which no index matches,
                // so Right is never consumed.
                Key.DirectionRight -> return index == items.lastIndex
                Key.DirectionDown -> {
                    if (isLastPage) return true
                    val scrollAndFocus: suspend CoroutineScope.() -> Unit = { ScrollAndFocusCoroutine(listState, focusRequester) }
                    CoroutineLauncher.launch(
                        scope, null, null,
                        scrollAndFocus
                    )
                    return true
                }
                Key.Back -> {
                    onBack()
                    return true
                }
                else -> {}
            }
        }
        // Key-up events and keys not listed above are never consumed.
        return false
    }
}
