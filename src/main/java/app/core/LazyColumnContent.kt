/*
 * Supplies the rows of a lazy list. When invoked with a LazyListScope, it registers one row per
 * entry of items. Each row takes its key from LambdaWrapper, its content type from LongStringMap
 * and its body from LazyItemContent. The constructor values are passed through unchanged, so every
 * row reads and writes the same shared MutableState objects.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Fills a lazy column with one item per entry of [items].
 */
class LazyColumnContent(
    val items: List<CatalogItem>,
    val itemState: IptvChannel,
    val content: Function2<Continuation<String?>, Continuation<String?>, Unit>,
    val sections: List<List<SectionWriter>>,
    val listState: LazyListState,
    val itemIndexMap: Map<Int, Throwable?>,
    val scope: CoroutineScope,
    val onEmpty: Function0<Unit>,
    val itemCache: Map<Int, Boolean?>,
    val expandedState: MutableState<Pair<Boolean?, Throwable?>>,
    val focusState: MutableState<CatalogItem?>,
    val loadingState: MutableState<List<ProviderResult>?>,
    val selectedIndexState: MutableState<List<List<Pair<String?, String?>>>?>
) : Function1<LazyListScope, Unit> {

    /**
     * The row count equals items.size, so an empty list registers no rows and no row body is
     * composed.
     */
    override fun invoke(scope: LazyListScope) {
        // In the LazyItemContent arguments, this.scope refers to the CoroutineScope field, because
        // the LazyListScope parameter with the same name hides it.
        scope.items(
            count = items.size,
            key = LambdaWrapper(items, 2, ItemKeySelector(16)),
            contentType = LongStringMap(items, 4),
            itemContent = composableLambdaInstance(
                -1091073711,
                true,
                LazyItemContent(
                    items,
                    itemState,
                    content,
                    items,
                    sections,
                    listState,
                    itemIndexMap,
                    this.scope,
                    onEmpty,
                    itemCache,
                    expandedState,
                    focusState,
                    loadingState,
                    selectedIndexState
                )
            ) as @Composable LazyItemScope.(Int) -> Unit
        )
    }
}
