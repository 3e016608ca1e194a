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
        try {
            requesters.getOrNull(index)?.requestFocus()
        } catch (e: Throwable) {
            // A failed focus request is ignored.
        }
        if (index > 0) {
            listState.scrollToItem(index)
        }
    }
}
