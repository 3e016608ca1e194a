package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import norrarix.ott.domain.model.WatchHistoryItem

/**
 * LazyListScope.items itemContent lambda.
 * Variant 0 renders a [WatchHistoryItem], any other variant a String row; both get click and
 * long-click closures for the item.
 */
class LazyItemsLambda(
    private val items: List<Any>,
    private val index: Int,
    private val onClick: (Any) -> Unit,
    private val onLongClick: (Any) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, itemIndex: Int) {
        when (index) {
            0 -> {
                val item = items[itemIndex] as WatchHistoryItem
                recentWatchCard(
                    item = item,
                    onClick = { onClick(item) },
                    onLongClick = { onLongClick(item) }
                )
            }
            else -> {
                val query = items[itemIndex] as String
                historyRow(
                    query = query,
                    onClick = { onClick(query) },
                    onLongClick = { onLongClick(query) }
                )
            }
        }
    }
}
