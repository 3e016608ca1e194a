/*
 * A no-argument action with three behaviours chosen by variant. Variants 0 and 1 come from the
 * nine-argument constructor. Each reads an ExoPlayer from a State, acts on it if it is present,
 * then calls PlayerScreenKt.restartTimer with the selector state, four more MutableStates and a
 * TimerScope. Variant 2 comes from the eight-argument constructor, which fixes the variant itself.
 * It clears a flag and moves focus to one of four FocusRequesters. Fields are shared across
 * variants, so the type each one holds depends on which constructor filled it, and invoke casts
 * them to match.
 */
package app.core;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class PlaybackActionLambda implements Function0 {
    public final int variant;
    /**
     * Holds the ColumnScope for variant 2, and a MutableState passed to restartTimer for variants
     * 0 and 1.
     */
    public final Object firstRef;
    public final MutableState targetState;
    public final State sourceState;
    public final Object secondRef;
    public final Object thirdRef;
    public final Object fourthRef;
    public final MutableState selectorState;
    /**
     * Holds a TimerScope for variants 0 and 1, and the fallback FocusRequester for variant 2.
     */
    public final Object scopeOrFallback;

    public PlaybackActionLambda(ColumnScope columnScope, MutableState visibleState, State textState, FocusRequester firstFocus, FocusRequester secondFocus, FocusRequester thirdFocus, MutableState indexState, FocusRequester fallbackFocus) {
        this.variant = 2;
        this.firstRef = columnScope;
        this.targetState = visibleState;
        this.sourceState = textState;
        this.secondRef = firstFocus;
        this.thirdRef = secondFocus;
        this.fourthRef = thirdFocus;
        this.selectorState = indexState;
        this.scopeOrFallback = fallbackFocus;
    }

    /**
     * Callers pass 0 or 1 here. The default branch of invoke expects FocusRequesters and a String
     * state, which this constructor does not supply.
     */
    public PlaybackActionLambda(State state, MutableState mutableState, TimerScope timerScope, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, int i) {
        this.variant = i;
        this.sourceState = state;
        this.targetState = mutableState;
        this.scopeOrFallback = timerScope;
        this.selectorState = mutableState2;
        this.firstRef = mutableState3;
        this.secondRef = mutableState4;
        this.thirdRef = mutableState5;
        this.fourthRef = mutableState6;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object scopeOrFallback = this.scopeOrFallback;
        State sourceState = this.sourceState;
        MutableState targetState = this.targetState;
        Object thirdRef = this.thirdRef;
        Object fourthRef = this.fourthRef;
        Object secondRef = this.secondRef;
        Object firstRef = this.firstRef;
        MutableState selectorState = this.selectorState;
        switch (this.variant) {
            case 0:
                // A null player skips only the player call. The flag write and the timer restart
                // still run.
                Player player = (ExoPlayer) sourceState.getValue();
                if (player != null) {
                    player.pause();
                }
                targetState.setValue(Boolean.TRUE);
                PlayerScreenKt.restartTimer(selectorState, (MutableState) firstRef, (MutableState) secondRef, (MutableState) thirdRef, (MutableState) fourthRef, (TimerScope) scopeOrFallback);
                break;
            case 1:
                Player player2 = (ExoPlayer) sourceState.getValue();
                if (player2 != null) {
                    // Seeks 10000 ms before the position held in targetState, clamped at zero. A
                    // position of 4000 gives max(-6000, 0) = 0, and 25000 gives 15000.
                    player2.seekTo(RangesKt.coerceAtLeast(((Number) targetState.getValue()).longValue() - 10000, 0L));
                }
                PlayerScreenKt.restartTimer(selectorState, (MutableState) firstRef, (MutableState) secondRef, (MutableState) thirdRef, (MutableState) fourthRef, (TimerScope) scopeOrFallback);
                break;
            default:
                FocusRequester focusRequester = (FocusRequester) secondRef;
                FocusRequester focusRequester2 = (FocusRequester) thirdRef;
                FocusRequester focusRequester3 = (FocusRequester) fourthRef;
                FocusRequester focusRequester4 = (FocusRequester) scopeOrFallback;
                // Clears the flag first, then picks a focus target by whether the text state is
                // non-empty.
                targetState.setValue(Boolean.FALSE);
                if (((String) sourceState.getValue()).length() > 0) {
                    try {
                        Result.Companion companion = Result.Companion;
                        // Index 0 selects the first requester and index 1 the second. Any other
                        // value, including a negative one, selects the third.
                        int index = ((Number) selectorState.getValue()).intValue();
                        if (index == 0) {
                            focusRequester.requestFocus();
                        } else if (index == 1) {
                            focusRequester2.requestFocus();
                        } else {
                            focusRequester3.requestFocus();
                        }
                        // Any Throwable from requestFocus is caught and wrapped in a Result that
                        // is then dropped, so a failed focus request never propagates out of
                        // invoke.
                        Result.constructor_impl(Unit.INSTANCE);
                    } catch (Throwable error) {
                        Result.Companion companion2 = Result.Companion;
                        Result.constructor_impl(ResultKt.createFailure(error));
                    }
                } else {
                    try {
                        Result.Companion companion3 = Result.Companion;
                        // Empty text sends focus to the fallback requester instead, with the same
                        // catch-and-drop handling.
                        focusRequester4.requestFocus();
                        Result.constructor_impl(Unit.INSTANCE);
                    } catch (Throwable error2) {
                        Result.Companion companion4 = Result.Companion;
                        Result.constructor_impl(ResultKt.createFailure(error2));
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
