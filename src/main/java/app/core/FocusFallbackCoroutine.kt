/*
 * Scrolls a lazy list to an item, waits briefly, then requests focus for that item. If that
 * request throws, it tries the first item instead, and a second failure is ignored.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

internal class FocusFallbackCoroutine(
    private val index: Int,
    private val listState: LazyListState,
    private val items: List<*>,
    private val requesters: Array<FocusRequester>
) {
    suspend fun run() {
        // With no items there is nothing to focus, so nothing is scrolled or requested.
        if (items.isEmpty()) return
        if (index > 0) {
            listState.scrollToItem(index)
        }
        // The 60 ms pause gives the scrolled-to item time to compose before focus is requested.
        DelayHelper.delay(60L)
        try {
            requesters[index].requestFocus()
        } catch (e: Throwable) {
            // Fall back to the first item when the requested one cannot take focus.
            try {
                requesters[0].requestFocus()
            } catch (e2: Throwable) {
            }
        }
    }
}
