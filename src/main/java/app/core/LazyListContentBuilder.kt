/*
 * Fills a lazy grid or list scope, passed as p1, with content for a fixed items list, with kind
 * choosing the layout. Kind 0 hands the list, click handler and grid scope to buildLeaguesGrid and
 * returns its result. Every other kind registers items.size entries on a LazyListScope. Each
 * entry's content type, key and body come from lambdas over the same items list and onClick, and
 * these list kinds return Unit.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import norrarix.ott.presentation.events.League
import norrarix.ott.presentation.events.buildLeaguesGrid

class LazyListContentBuilder(
    @JvmField val items: List<*>,
    @JvmField val kind: Int,
    @JvmField val onClick: Function1<*, *>,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // p1 must be a LazyGridScope for this kind; the list kinds need a LazyListScope.
            0 -> return buildLeaguesGrid(items as List<League>, onClick as (League) -> Unit, p1 as LazyGridScope)
            // A null key makes Compose key items by position, so their state follows the index
            // rather than the item.
            1 -> (p1 as LazyListScope).items(
                count = items.size,
                key = null,
                contentType = ListItemLambda(items, 23, ResourceLambda.firstRowType),
                itemContent = composableLambdaInstance(-632812321, true, ItemContentLambda(items, 0, onClick))
                    as (@Composable LazyItemScope.(Int) -> Unit),
            )
            2 -> (p1 as LazyListScope).items(
                count = items.size,
                key = null,
                contentType = ListItemLambda(items, 24, ResourceLambda.secondRowType),
                itemContent = composableLambdaInstance(-632812321, true, ItemContentLambda(items, 1, onClick))
                    as (@Composable LazyItemScope.(Int) -> Unit),
            )
            // Kinds 3 and 4 key items through a selector, and Compose throws if two items produce
            // the same key.
            3 -> {
                val keySelector = IndexedSelector(21)
                (p1 as LazyListScope).items(
                    count = items.size,
                    key = TypeLambda(items, 3, keySelector),
                    contentType = TypeLambda(items, 4, ResourceLambda.listType),
                    itemContent = composableLambdaInstance(-632812321, true, ItemContentLambda(items, 3, onClick))
                        as (@Composable LazyItemScope.(Int) -> Unit),
                )
            }
            4 -> {
                val keySelector = IndexedSelector(23)
                (p1 as LazyListScope).items(
                    count = items.size,
                    key = ListItemLambda(items, 25, keySelector),
                    contentType = ListItemLambda(items, 26, ResourceLambda.columnType),
                    itemContent = composableLambdaInstance(-632812321, true, ItemContentLambda(items, 2, onClick))
                        as (@Composable LazyItemScope.(Int) -> Unit),
                )
            }
            // Kinds 5 and 6 differ only in the content-type selector and item-content variant.
            5 -> (p1 as LazyListScope).items(
                count = items.size,
                key = null,
                contentType = TypeLambda(items, 14, ItemTypeSelectors.firstType),
                itemContent = composableLambdaInstance(-632812321, true, ItemContentLambda(items, 6, onClick))
                    as (@Composable LazyItemScope.(Int) -> Unit),
            )
            else -> (p1 as LazyListScope).items(
                count = items.size,
                key = null,
                contentType = TypeLambda(items, 15, ItemTypeSelectors.secondType),
                itemContent = composableLambdaInstance(-632812321, true, ItemContentLambda(items, 7, onClick))
                    as (@Composable LazyItemScope.(Int) -> Unit),
            )
        }
        // Returns Unit for all list kinds.
        return Unit
    }
}
