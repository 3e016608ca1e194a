/*
 * Compose content lambda that renders one captured string as Material3 Text, in a captured colour
 * and with medium font weight.
 */
package app.core;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MenuItemTextComposable implements Function2 {
    public final long color;
    public final String text;

    public MenuItemTextComposable(String text, long color) {
        this.text = text;
        this.color = color;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int changed = ((Number) changedArg).intValue();
        // When the low two bits of changed equal 2 and the composer reports skipping, the group is
        // skipped and no text is emitted.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Trace start and end run only while a composition trace is active, which keeps them
            // paired.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1944223252, changed, -1, "norrarix.ott.presentation.profile.ProfileMenuItem.<anonymous> (ProfileScreen.kt:597)");
            }
            String text = this.text;
            long color = this.color;
            // The trailing three ints are the Compose changed and default bitmasks for this call.
            // They must stay in step with which arguments are passed explicitly and which are left
            // at defaults.
            TextKt.Text__4IGK_g_2(text, null, color, 0L, null, FontWeight.Companion.getMedium(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196608, 0, 131034);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
