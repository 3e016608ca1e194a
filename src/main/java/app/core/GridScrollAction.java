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
     * This constructor always uses variant 0. target, scrollState and item then hold Function0
     * actions.
     */
    public GridScrollAction(int n, Function1 function1, Function0 function0, Function0 function02, Function0 function03) {
        variant = 0;
        index = n;
        onSelect = function1;
        target = function0;
        scrollState = function02;
        item = function03;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                int n = index;
                // Index 0 calls onSelect with a single space. Index 1 runs target, index 2 runs
                // scrollState, and any other index runs item.
                if (n != 0) {
                    Object object = n != 1 ? (n != 2 ? item : scrollState) : target;
                    ((Function0)object).invoke();
                } else {
                    onSelect.invoke(" ");
                }
                return Unit.INSTANCE;
            case 1:
                // The clicked index and the grid's first visible item and offset are saved on the
                // view model before onSelect receives the id.
                Integer n2 = index;
                TvGridViewModel tvGridViewModel = (TvGridViewModel)target;
                tvGridViewModel.setLastMovieIndex(n2);
                LazyGridState lazyGridState = (LazyGridState)scrollState;
                tvGridViewModel.setLastMovieScrollIndex(lazyGridState.getFirstVisibleItemIndex());
                tvGridViewModel.setLastMovieScrollOffset(lazyGridState.getFirstVisibleItemScrollOffset());
                Integer n3 = ((Movie)item).getId();
                onSelect.invoke(n3);
                return Unit.INSTANCE;
            default:
                Integer n4 = index;
                TvGridViewModel tvGridViewModel2 = (TvGridViewModel)target;
                tvGridViewModel2.setLastTvIndex(n4);
                LazyGridState lazyGridState2 = (LazyGridState)scrollState;
                tvGridViewModel2.setLastTvScrollIndex(lazyGridState2.getFirstVisibleItemIndex());
                tvGridViewModel2.setLastTvScrollOffset(lazyGridState2.getFirstVisibleItemScrollOffset());
                Integer n5 = ((TvShow)item).getId();
                onSelect.invoke(n5);
                return Unit.INSTANCE;
        }
    }

    /**
     * n2 should be 1 for a Movie item and any other nonzero value for a TvShow item. Variant 0
     * would cast these fields to Function0.
     */
    public GridScrollAction(TvGridViewModel tvGridViewModel, int n, LazyGridState lazyGridState, Function1 function1, Object object, int n2) {
        variant = n2;
        target = tvGridViewModel;
        index = n;
        scrollState = lazyGridState;
        onSelect = function1;
        item = object;
    }
}
