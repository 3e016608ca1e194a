/*
 * Builds the content of a lazy TV grid when invoked with a grid scope. It adds itemCount cells,
 * each drawn by one TvGridItemContent that shares the category, the paging sources, the focus
 * requester, the view model, the grid state, the select callback and the selected state. When
 * showFooter is set, it appends one footer item after the cells.
 */
package app.core

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import androidx.paging.compose.LazyPagingItems

import norrarix.ott.presentation.tv.TvGridViewModel

/**
 * Implements Function1 so an instance can be passed wherever a grid-scope content lambda is
 * expected.
 */
class TvGridContent(val itemCount: Int, val showFooter: Boolean, val category: String?, val pagingItems: LazyPagingItems<Any>, val secondaryPagingItems: LazyPagingItems<Any>?, val focusRequester: FocusRequester, val viewModel: TvGridViewModel, val gridState: LazyGridState, val onSelect: (Any?) -> Unit, val selectedState: MutableState<Any?>) : Function1<LazyGridScope, Unit> {
    override fun invoke(scope: LazyGridScope) {
        // Each grid cell is drawn by TvGridItemContent, wrapped as a restartable composable lambda
        val itemContent = composableLambdaInstance(
            1322277076, true,
            TvGridItemContent(category, pagingItems, secondaryPagingItems, focusRequester, viewModel, gridState, onSelect, selectedState)
        )
        // The unchecked cast gives the lambda instance the item-content type that items requires.
        @Suppress("UNCHECKED_CAST")
        scope.items(
            count = itemCount, itemContent = itemContent as @Composable LazyGridItemScope.(Int) -> Unit
        )
        // The footer is added after the cells, so it takes index itemCount; with 20 cells it sits
        // at index 20.
        if (showFooter) {
            scope.item(span = GridSpanLambda(16), content = Colors.ButtonContentSingleton)
        }
    }
}
