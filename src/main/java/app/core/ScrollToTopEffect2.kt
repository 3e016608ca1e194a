/*
 * Jumps the given list straight back to its first item, without animation, when run.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToTopEffect2(val listState: LazyListState) {
    suspend fun run() {
        listState.scrollToItem(0)
    }
}
