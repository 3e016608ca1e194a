/*
 * Defers a call to one of seven composable functions until Compose invokes it with a Composer and
 * an int, the shape Compose uses to restart a composable. variant picks the function and fixes how
 * the four Object fields and callback are cast and in what argument order they are passed. Every
 * branch ignores the int's value. It sets the lowest bit of changedFlags and converts the result
 * with updateChangedFlags before passing it on. Returns Unit in every case.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.paging.compose.LazyPagingItems;

import java.util.ArrayList;
import java.util.List;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import norrarix.ott.data.local.entity.DownloadEntity;

public final class ComposeCallback implements Function2 {

    // Fields
    public final int variant;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Function callback;
    public final Object fourthArg;
    public final int changedFlags;

    /**
     * General constructor: the sixth argument is the changed-flags value and the seventh the
     * variant. Callers must put each argument in the slot its variant's branch casts; for example,
     * variant 3 expects a String in firstArg, a Function1 in secondArg, Function0 in thirdArg and
     * callback, and a FocusRequester in fourthArg.
     */
    public ComposeCallback(Object object, Object object2, Object object3, Function function, Object object4, int n, int n2) {
        variant = n2;
        firstArg = object;
        secondArg = object2;
        thirdArg = object3;
        callback = function;
        fourthArg = object4;
        changedFlags = n;
    }

    @Override // kotlin.jvm.functions.Function2.invoke
    public final Object invoke(Object object, Object object2) {
        switch (variant) {
            case 0:
                Composer composer = (Composer)object;
                ((Integer)object2).intValue();
                // OR-ing 1 sets the lowest bit before updateChangedFlags adjusts the flags for the
                // callee; for example, changedFlags 6 becomes 7 before conversion.
                int n = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                DownloadsComposables.OngoingDownloadRow((DownloadEntity)this.firstArg, (Double)this.secondArg, (Function0)this.thirdArg, (Function0)this.callback, (Function0)this.fourthArg, composer, n);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer)object;
                ((Integer)object2).intValue();
                int n2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                // Field names do not match argument positions: thirdArg, a Function0, goes last
                // here, after the two Function1 values held in callback and fourthArg.
                DialogStateHelper.SelectionDialog((List)this.firstArg, (String)this.secondArg, (Function1)this.callback, (Function1)this.fourthArg, (Function0)this.thirdArg, composer2, n2);
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer)object;
                ((Integer)object2).getClass();
                // getClass here, like intValue in the other branches, only checks that the second
                // argument is a non-null Integer; its value is never used.
                int n3 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                ChannelOverlay.searchBox((String)this.firstArg, (String)this.secondArg, (Function1)this.callback, (Function0)this.thirdArg, (Modifier)this.fourthArg, composer3, n3);
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer)object;
                ((Integer)object2).intValue();
                int n4 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                SearchScreenKt.phoneSearchBar((String)this.firstArg, (Function1)this.secondArg, (Function0)this.thirdArg, (Function0)this.callback, (FocusRequester)this.fourthArg, composer4, n4);
                return Unit.INSTANCE;
            case 4:
                Composer composer5 = (Composer)object;
                ((Integer)object2).intValue();
                int n5 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                // The two paging lists go first and second, then the String from thirdArg, then
                // the Function1 values from callback and fourthArg.
                SearchScreenKt.phoneAnimeResultsGrid((LazyPagingItems)this.firstArg, (LazyPagingItems)this.secondArg, (String)this.thirdArg, (Function1)this.callback, (Function1)this.fourthArg, composer5, n5);
                return Unit.INSTANCE;
            case 5:
                Composer composer6 = (Composer)object;
                ((Integer)object2).getClass();
                int n6 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                Function1 function1 = (Function1)this.fourthArg;
                ComposeListScreen.FocusableList((ArrayList)this.firstArg, (FocusRequester)this.secondArg, (Function0)this.thirdArg, (Function0)this.callback, function1, composer6, n6);
                return Unit.INSTANCE;
            default:
                Composer composer7 = (Composer)object;
                ((Integer)object2).intValue();
                int n7 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                // Variant 6 and any higher value end here.
                TvOtherScreensKt.ArabicKeyboard((FocusRequester)this.firstArg, (Function1)this.secondArg, (Function0)this.thirdArg, (Function0)this.callback, (Function0)this.fourthArg, composer7, n7);
                return Unit.INSTANCE;
        }
    }

    /**
     * Fixes variant 2 for searchBox; the Function1 goes to callback and the Function0 to thirdArg,
     * matching that branch's casts.
     */
    public ComposeCallback(String string, String string2, Function1 function1, Function0 function0, Modifier modifier, int n) {
        variant = 2;
        firstArg = string;
        secondArg = string2;
        callback = function1;
        thirdArg = function0;
        fourthArg = modifier;
        changedFlags = n;
    }

    /**
     * Fixes variant 1; the first Function1 goes to callback, the second to fourthArg and the
     * Function0 to thirdArg, which that branch passes last.
     */
    public ComposeCallback(List list, String string, Function1 function1, Function1 function12, Function0 function0, int n) {
        variant = 1;
        firstArg = list;
        secondArg = string;
        callback = function1;
        fourthArg = function12;
        thirdArg = function0;
        changedFlags = n;
    }
}
