/*
 * Restartable Compose body for FocusComposable.SeasonList. It captures every argument of one call
 * and repeats that call when Compose re-invokes it with a Composer. The repeated call keeps the
 * same season, label, two flags, list state, three focus requesters and selection callback. The
 * changed int from Compose is read but ignored, and the captured flags are reused after
 * updateChangedFlags.
 */
package app.core;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.focus.FocusRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import norrarix.ott.domain.model.Season;

public final class SeasonListComposable implements Function2 {
    public final boolean isSelected;
    public final LazyListState listState;
    public final Season season;
    public final FocusRequester firstFocus;
    public final FocusRequester secondFocus;
    public final FocusRequester thirdFocus;
    public final boolean isEnabled;
    public final Function1 onSelect;
    public final String label;
    public final int changedFlags;

    /**
     * Constructor order differs from field order. Season and label come first to match SeasonList,
     * and the final int is the caller's changed flags.
     */
    public SeasonListComposable(Season season, String str, boolean z, LazyListState lazyListState, FocusRequester focusRequester, FocusRequester focusRequester2, FocusRequester focusRequester3, boolean z2, Function1 function1, int i) {
        this.season = season;
        this.label = str;
        this.isSelected = z;
        this.listState = lazyListState;
        this.firstFocus = focusRequester;
        this.secondFocus = focusRequester2;
        this.thirdFocus = focusRequester3;
        this.isEnabled = z2;
        this.onSelect = function1;
        this.changedFlags = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // The lowest bit is set on the captured flags before updateChangedFlags, the form the
        // Compose runtime expects for a restarted scope.
        FocusComposable.SeasonList(this.season, this.label, this.isSelected, this.listState, this.firstFocus, this.secondFocus, this.thirdFocus, this.isEnabled, this.onSelect, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
