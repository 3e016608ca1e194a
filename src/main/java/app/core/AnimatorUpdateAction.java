/*
 * Routes a ValueAnimator frame update to one of three redraw actions picked by variant. Variant 0
 * hands the time bar and animator to DefaultTimeBar.a. Variant 1 refreshes an AnimatedDrawable.
 * Variant 2 invalidates the parent of a host view. The Drawable.Callback constructor takes the
 * variant from its caller, while the TrackListMapper constructor always sets variant 2.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.media3.ui.DefaultTimeBar;

public final class AnimatorUpdateAction implements ValueAnimator.AnimatorUpdateListener {

    // Fields
    public final int variant;
    public final Object target;

    /**
     * The callback must be a DefaultTimeBar for variant 0 and an AnimatedDrawable for variant 1,
     * because onAnimationUpdate casts target to that type.
     */
    public AnimatorUpdateAction(Drawable.Callback callback, int n) {
        this.variant = n;
        this.target = callback;
    }

    @Override // android.animation.ValueAnimator$AnimatorUpdateListener.onAnimationUpdate
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.variant) {
            case 0:
                DefaultTimeBar.a((DefaultTimeBar)this.target, valueAnimator);
                return;
            case 1:
                AnimatedDrawable drawable = (AnimatedDrawable)this.target;
                // An updateMode of 0 is treated as 1, so modes 0 and 1 both take the progress
                // path; with mode 0 the layer's progress is set from the animator's current value.
                int n = drawable.updateMode;
                // mode 2 redraws the whole drawable, otherwise only the layer progress is updated
                if ((n == 0 ? 1 : n) == 2) {
                    drawable.invalidateSelf();
                } else {
                    AnimationLayer layer = drawable.layer;
                    if (layer != null) {
                        layer.setProgress(drawable.animator.currentValue());
                    }
                }
                return;
            // Variant 2 and any other value treat target as a TrackListMapper and invalidate the
            // parent of its host's view, so the parent redraws rather than the view alone.
            default:
                ((View)((ViewContainer)((TrackListMapper)this.target).host).view.getParent()).invalidate();
        }
    }

    public AnimatorUpdateAction(TrackListMapper target, View view) {
        this.variant = 2;
        this.target = target;
    }
}
