/*
 * Function2 that replays one of four composable calls with captured arguments when Compose invokes
 * it with a Composer and a changed value. kind picks the target: 0 is the TextField content call,
 * 1 a TV show card, 2 a movie card, and 3 an item list. The three constructors fill the same three
 * Object fields with different meanings. The casts in invoke therefore only hold when each kind is
 * built through the constructor that matches it.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import norrarix.ott.domain.model.Movie;
import norrarix.ott.domain.model.TvShow;

public final class DeferredComposable implements Function2 {
    /**
     * Set to 0 by the two-string constructor and to 3 by the list constructor, and supplied by the
     * caller otherwise. Any value other than 0, 1 or 2 takes the item-list branch.
     */
    public final int kind;
    public final Object value;
    public final Object argument;
    public final Object onClick;
    public final int changedFlags;
    public final int defaultFlags;

    public DeferredComposable(int changedFlags, int defaultFlags, Modifier modifier, String first, String second) {
        this.kind = 0;
        this.value = modifier;
        this.argument = first;
        this.onClick = second;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // Bit 0 is set on the captured flags before updateChangedFlags runs. For example,
                // captured flags of 6 become 7.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                Modifier modifier = (Modifier) this.value;
                // Here argument and onClick both carry strings, not a callback.
                TextField.content((String) this.argument, (String) this.onClick, modifier, updatedFlags, composer, this.defaultFlags);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                ImageUrlBuilder.tvShowCard((TvShow) this.argument, (Function0) this.onClick, (Modifier) this.value, composer, updatedFlags, this.defaultFlags);
                return Unit.INSTANCE;
            }
            case 2: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                ImageUrlBuilder.movieCard((Movie) this.argument, (Function0) this.onClick, (Modifier) this.value, composer, updatedFlags, this.defaultFlags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // In the list branch the roles swap: defaultFlags is the value adjusted and passed
                // as the changed flags, while changedFlags goes in as a plain int argument.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.defaultFlags | 1);
                TvPlayerScreenKt.itemList((List) this.value, this.changedFlags, (Function1) this.argument, (Function0) this.onClick, composer, updatedFlags);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Used for kinds 1 and 2, where argument holds the show or movie and value holds the modifier.
     */
    public DeferredComposable(Object argument, Function0 onClick, Modifier modifier, int changedFlags, int defaultFlags, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.onClick = onClick;
        this.value = modifier;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Here value holds the list and argument holds the selection callback, unlike in the other two
     * constructors.
     */
    public DeferredComposable(List list, int changedFlags, Function1 onSelect, Function0 onClick, int defaultFlags) {
        this.kind = 3;
        this.value = list;
        this.changedFlags = changedFlags;
        this.argument = onSelect;
        this.onClick = onClick;
        this.defaultFlags = defaultFlags;
    }
}
