/*
 * Suspends once, focuses one episode row, then scrolls it into view, all within a single
 * coroutine.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

/**
 * After a short delay, focuses the episode at [startIndex] (clamped to the
 * list) and scrolls the list so that it is at the top of the viewport.
 */
suspend fun <T> EpisodesScrollEffect(
    startIndex: Int,
    items: List<T>,
    listState: LazyListState,
    requesters: Array<FocusRequester>,
) {
    DelayHelper.delay(100)
    if (items.isEmpty()) return
    val idx = startIndex.coerceIn(0, items.lastIndex)
    try {
        // A failed focus request is swallowed, so the scroll below still runs.
        requesters[idx].requestFocus()
    } catch (_: Throwable) {}

    // Index 0 is already at the top, so no scroll is issued.
    if (idx > 0) {
        val topOffset = idx.coerceAtMost(idx)
        listState.scrollToItem(topOffset)
    }
}
