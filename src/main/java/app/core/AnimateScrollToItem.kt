/*
 * Animates the given list to the given item index, suspending until the scroll ends.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState

suspend fun animateScrollToItem(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
