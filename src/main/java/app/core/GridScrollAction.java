/*
 * Wraps one grid-related action as a Function0, chosen by variant. Variant 0 dispatches by index:
 * index 0 sends a single space to onSelect, and index 1, index 2 or any other index invokes
 * target, scrollState or item, each as a Function0. Variant 1 and any other nonzero variant record
 * the selected index in a TvGridViewModel. They also record the grid's first visible item index
 * and scroll offset there, then pass the item's id to onSelect.
 */
package app.core;

import androidx.compose.foundation.lazy.grid.LazyGridState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import norrarix.ott.domain.model.Movie;
import norrarix.ott.domain.model.TvShow;
import norrarix.ott.presentation.tv.TvGridViewModel;

public final class GridScrollAction implements Function0 {

    // Fields
    public final int variant;
    public final int index;
    public final Function1 onSelect;
    public final Object target;
    public final Object scrollState;
    public final Object item;

    /**
     * Builds variant 0; the three Function0 arguments fill target, scrollState and item in that
     * order, so index 1 runs target, 2 runs scrollState, and 3 or more runs item.
     */
    public GridScrollAction(int index, Function1 onSelect, Function0 target, Function0 scrollState, Function0 item) {
        this.variant = 0;
        this.index = index;
        this.onSelect = onSelect;
        this.target = target;
        this.scrollState = scrollState;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                if (index != 0) {
                    // For index 2 the nested conditional yields scrollState; for index 5 it falls
                    // through to item.
                    Object object = index != 1 ? (index != 2 ? item : scrollState) : target;
                    ((Function0)object).invoke();
                } else {
                    onSelect.invoke(" ");
                }
                return Unit.INSTANCE;
            case 1:
                TvGridViewModel tvGridViewModel = (TvGridViewModel)target;
                // The position is written before onSelect runs, so the view model already holds it
                // when the callback executes; this branch uses the movie setters, the default
                // branch the TV ones.
                tvGridViewModel.setLastMovieIndex(index);
                LazyGridState lazyGridState = (LazyGridState)scrollState;
                tvGridViewModel.setLastMovieScrollIndex(lazyGridState.getFirstVisibleItemIndex());
                tvGridViewModel.setLastMovieScrollOffset(lazyGridState.getFirstVisibleItemScrollOffset());
                onSelect.invoke(((Movie)item).getId());
                return Unit.INSTANCE;
            default:
                TvGridViewModel tvGridViewModel2 = (TvGridViewModel)target;
                tvGridViewModel2.setLastTvIndex(index);
                LazyGridState lazyGridState2 = (LazyGridState)scrollState;
                tvGridViewModel2.setLastTvScrollIndex(lazyGridState2.getFirstVisibleItemIndex());
                tvGridViewModel2.setLastTvScrollOffset(lazyGridState2.getFirstVisibleItemScrollOffset());
                onSelect.invoke(((TvShow)item).getId());
                return Unit.INSTANCE;
        }
    }

    /**
     * variant should be 1 for a Movie item and any other nonzero value for a TvShow item. Variant 0
     * would cast these fields to Function0.
     */
    public GridScrollAction(TvGridViewModel target, int index, LazyGridState scrollState, Function1 onSelect, Object item, int variant) {
        this.variant = variant;
        this.target = target;
        this.index = index;
        this.scrollState = scrollState;
        this.onSelect = onSelect;
        this.item = item;
    }
}
