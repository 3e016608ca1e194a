/*
 * Jumps the list to its first item at once, with no animation.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToStart(listState: LazyListState) {
    listState.scrollToItem(0)
}
