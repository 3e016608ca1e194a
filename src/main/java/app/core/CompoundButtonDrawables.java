/*
 * Returns the drawable a CompoundButton shows as its button, as reported by getButtonDrawable.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public abstract class CompoundButtonDrawables {

    // Static methods
    public static Drawable buttonDrawableOf(CompoundButton compoundButton) {
        return compoundButton.getButtonDrawable();
    }
}
