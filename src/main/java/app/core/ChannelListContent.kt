/*
 * Fills a lazy list with one row per entry of items, giving Compose a key and a content type
 * computed from each row's index. Each row is drawn by a ChannelListItem that receives all the
 * list state passed in here.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlinx.coroutines.CoroutineScope

/**
 * The class is itself the LazyListScope builder lambda, so an instance can be passed wherever list
 * content is expected. Apart from items, its fields are only forwarded to each row.
 */
class ChannelListContent(
    val items: List<*>,
    val header: IptvPackage?,
    val onItemClick: (Any?) -> Unit,
    val enabled: Boolean,
    val selectedKeys: List<*>,
    val pendingKeys: List<*>,
    val listState: LazyListState,
    val cache: Map<*, *>,
    val scope: CoroutineScope,
    val onRetry: () -> Unit,
    val lookup: Map<*, *>,
    val selected: MutableState<*>,
    val expanded: MutableState<*>,
    val visible: MutableState<*>,
    val loading: MutableState<*>
) : LazyListScope.() -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(listScope: LazyListScope) {
        // The row count is items.size, so an empty list adds no rows. The key and content type for
        // a row are both looked up from items by its index.
        listScope.items(
            items.size,
            ItemKeyByIndex(items, 1, ItemKeySelector(14)),
            ItemContentTypeByIndex(items, 3),
            composableLambdaInstance(
                -1091073711,
                true,
                ChannelListItem(
                    items, header, onItemClick, items, enabled, selectedKeys, pendingKeys, listState, cache,
                    scope, onRetry, lookup, selected, expanded, visible, loading
                )
            ) as @Composable LazyItemScope.(Int) -> Unit
        )
    }
}
