/*
 * Restart lambda for PosterCard.Card. It stores the card's title, duration, focus requester,
 * enabled state, callbacks and change flags. On invoke it replays the call with the given composer
 * and the stored flags with bit 0 set.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.focus.FocusRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TitledFocusComposable implements Function2 {
    public final Function0 onClick;
    public final boolean enabled;
    public final FocusRequester $focusRequester;
    public final long $durationMs;
    public final String $title;
    public final int $$changed;
    public final Function0 $onDismiss;
    public final Function1 $onFocusChanged;

    /**
     * Each argument is stored one-to-one for the replay, and nothing is validated or copied here.
     */
    public TitledFocusComposable(String title, long durationMs, FocusRequester focusRequester, boolean enabled, Function0 onClick, Function1 onFocusChanged, Function0 onDismiss, int changed) {
        this.$title = title;
        this.$durationMs = durationMs;
        this.$focusRequester = focusRequester;
        this.enabled = enabled;
        this.onClick = onClick;
        this.$onFocusChanged = onFocusChanged;
        this.$onDismiss = onDismiss;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Integer) changed).getClass();
        // One flag word is enough for these parameters. The incoming changed value is only
        // unboxed, and the composer must be a Composer or the cast throws.
        PosterCard.Card(this.$title, this.$durationMs, this.$focusRequester, this.enabled, this.onClick, this.$onFocusChanged, this.$onDismiss, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
