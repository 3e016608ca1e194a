/*
 * Fills a lazy row with one item per paging index and, while the next page is appending, adds one
 * extra loading item at the end. branch chooses the mode passed to ItemRenderer and which loading
 * item appears; any value other than 0 behaves like 1.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems

/** LazyRow content for paged items; shows a loading item while more pages are appended. */
class PagingLazyRowContent(
    private val pagingItems: LazyPagingItems<*>,
    private val itemContent: (Any?) -> Unit,
    private val branch: Int
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        when (branch) {
            0 -> {
                scope.items(count = pagingItems.itemCount, itemContent = ItemRenderer(pagingItems, itemContent, 0))
                // Checks only the append state, so refresh or prepend loading adds no trailing
                // item.
                if (pagingItems.loadState.append is LoadState.Loading) {
                    scope.item(content = ComposableSingletons.appendLoadingItem)
                }
            }
            else -> {
                scope.items(count = pagingItems.itemCount, itemContent = ItemRenderer(pagingItems, itemContent, 1))
                if (pagingItems.loadState.append is LoadState.Loading) {
                    scope.item(content = ComposableSingletons.alternateAppendLoadingItem)
                }
            }
        }
    }
}
