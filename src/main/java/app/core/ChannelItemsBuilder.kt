package app.core

import androidx.compose.foundation.lazy.LazyListScope

/** Adds one lazy-list item per entry of [items]. */
class ChannelItemsBuilder(
    private val items: List<Any?>,
    private val listState: IptvPackage,
    private val onItemClick: (Any?) -> Any?,
    private val kind: Int
) : (Any?) -> Any? {
    /**
     * Called with a LazyListScope; kind 0 and other kinds differ only in the key selector,
     * content-type source and the item kind passed to ChannelListItem.
     */
    override fun invoke(scope: Any?): Any? {
        val listScope = scope as LazyListScope
        when (kind) {
            0 -> {
                val keyOf = ItemKeySelector(7)
                // Supplying a key and a content type per index lets the lazy list keep each item's
                // state by key when the list changes, and reuse compositions between items of the
                // same type.
                listScope.items(
                    items.size,
                    IndexedItemLambda(items, 14, keyOf),
                    IndexedItemLambda(items, 15, ItemLambdas.firstContentType),
                ) { index -> ChannelListItem(items, listState, onItemClick, 0, index) }
            }
            else -> {
                val keyOf = ItemKeySelector(10)
                listScope.items(
                    items.size,
                    IndexedItemLambda(items, 16, keyOf),
                    IndexedItemLambda(items, 17, ItemLambdas.secondContentType),
                ) { index -> ChannelListItem(items, listState, onItemClick, 1, index) }
            }
        }
        // Returns Unit so the builder fits the (Any?) -> Any? function type.
        return Unit
    }
}
