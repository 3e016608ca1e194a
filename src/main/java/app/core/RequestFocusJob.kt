/*
 * Scrolls the list to its first item, waits 60 ms, then requests focus, ignoring any exception.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

class RequestFocusJob(
    private val listState: LazyListState,
    private val provider: FocusRequester,
) {
    suspend fun run() {
        listState.scrollToItem(0)
        DelayHelper.delay(60)
        runCatching { provider.requestFocus() }
    }
}
