/*
 * Animates the given list state so that the item at index scrolls into view.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToItemCoroutine(listState: LazyListState, index: Int) = listState.animateScrollToItem(index)
