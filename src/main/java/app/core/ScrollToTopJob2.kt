/*
 * Jumps the list to its first item without animation, suspending.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollToTopJob2(listState: LazyListState) {
    listState.scrollToItem(0)
}
