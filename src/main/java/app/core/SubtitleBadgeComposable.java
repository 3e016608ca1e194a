/*
 * Compose content lambda that draws a small subtitle badge, taking its label from a string
 * resource and choosing its text colour from a captured boolean state.
 */
package app.core;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import norrarix.ott.R;

public final class SubtitleBadgeComposable implements Function2 {
    public final MutableState selectedState;

    public SubtitleBadgeComposable(MutableState mutableState) {
        this.selectedState = mutableState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Number) changedArg).intValue();
        // When the low two bits of changed equal 2 and the composer is skipping, the badge is not
        // redrawn.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1138886037, changed, -1, "norrarix.ott.presentation.tv.player.TvSubtitleItem.<anonymous>.<anonymous> (TvPlayerScreen.kt:2936)");
            }
            // The label comes from a resource, so its text follows the current configuration's
            // locale.
            String badgeText = StringResources_androidKt.stringResource(R.string.subtitle_badge_trusted, composer, 0);
            long fontSize = TextUnitKt.getSp(10);
            MutableState mutableState = this.selectedState;
            // Reading the MutableState here makes this scope recompose when the flag changes. True
            // gives white text, and false gives the fixed colour value. The text is 10 sp with 6
            // dp horizontal and 2 dp vertical padding. The trailing ints are the Compose changed
            // and default bitmasks, and they must match which arguments are passed explicitly.
            TextKt.Text__4IGK_g_2(badgeText, PaddingKt.padding_VpY3zN4(Modifier.Companion_2, androidx.compose.ui.unit.Dp.constructor_impl(6), androidx.compose.ui.unit.Dp.constructor_impl(2)), ((Boolean) mutableState.getValue()).booleanValue() ? Color.Companion.getWhite_0d7_KjU() : ColorKt.Color(4283215696L), fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3120, 0, 131056);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
