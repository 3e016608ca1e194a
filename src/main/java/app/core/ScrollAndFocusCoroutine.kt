/*
 * Returns a lazy list to its top, then hands focus to a chosen element.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls [listState] back to the first item, waits briefly, then moves
 * focus to [focusRequester]; a failing focus request is ignored.
 */
internal suspend fun CoroutineScope.ScrollAndFocusCoroutine(
    listState: LazyListState,
    focusRequester: FocusRequester,
) {
    listState.scrollToItem(0)
    // Pausing 30 ms through delayFor puts a gap between the scroll and the focus request.
    delayFor(30L)
    runCatching { focusRequester.requestFocus() }
}
