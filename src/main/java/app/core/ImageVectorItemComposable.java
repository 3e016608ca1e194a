/*
 * Restartable Compose body that redraws an icon button with the icon, title, subtitle, click
 * callback and changed flags it captured. Compose calls invoke with a Composer and a changed int.
 * That int is read but not used, and the captured flags are passed on instead. Variant 0 draws
 * ImageVectorButton, and any other value draws ActionButtonWithIcon with the same arguments.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ImageVectorItemComposable implements Function2 {
    public final int variant;
    public final ImageVector icon;
    public final String title;
    public final String subtitle;
    public final Function0 onClick;
    public final int changedFlags;

    public ImageVectorItemComposable(ImageVector imageVector, String str, String str2, Function0 function0, int i, int i2) {
        this.variant = i2;
        this.icon = imageVector;
        this.title = str;
        this.subtitle = str2;
        this.onClick = function0;
        this.changedFlags = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                // The lowest bit is set on the captured flags before updateChangedFlags adjusts
                // them, the form the Compose runtime expects when a scope restarts. The same
                // arguments then reach the button call.
                ImageVectorButtonComposable.ImageVectorButton(this.icon, this.title, this.subtitle, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) composerArg;
                ((Number) changedArg).intValue();
                ActionButton.ActionButtonWithIcon(this.icon, this.title, this.subtitle, this.onClick, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
