/*
 * Scrolls a lazy list to index, calls DelayHelper.delay with 30, then requests that index's focus,
 * swallowing any thrown exception.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.ScrollAndFocus(
    index: Int,
    listState: LazyListState,
    requesters: Array<FocusRequester>
) {
    listState.scrollToItem(index)
    DelayHelper.delay(30L)
    runCatching { requesters[index].requestFocus() }
}
