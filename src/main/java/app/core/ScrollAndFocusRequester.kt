/*
 * Scrolls a lazy list to its first item, waits 40 ms, then requests focus, swallowing any
 * Throwable the focus request throws.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class ScrollAndFocusRequester(
    private val listState: LazyListState,
    private val focusRequester: FocusRequester
) {
    suspend fun CoroutineScope.run() {
        listState.scrollToItem(0, 0)
        // Короткая пауза перед запросом фокуса
        DelayHelper.delayMillis(40L)
        try {
            focusRequester.requestFocus()
        } catch (ignored: Throwable) {
            // Игнорируем
        }
    }
}
