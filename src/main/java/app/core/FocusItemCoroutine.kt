package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

internal class FocusItemCoroutine(
    private val index: Int,
    private val listState: LazyListState,
    private val requesters: Array<FocusRequester>
) {
    suspend fun run() {
        DelayHelper.delay(100L)
        // The item is scrolled into view first, as focus can only go to an item that is composed.
        if (index > 0) {
            listState.scrollToItem(index)
        }
        try {
            requesters.getOrNull(index)?.requestFocus()
        } catch (e: Throwable) {
            // A failed focus request is ignored.
        }
    }
}
