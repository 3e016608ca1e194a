/*
 * Passes a Drawable's callbacks on to a RedrawState. Each invalidation bumps the counter and
 * re-measures the drawable, while animation frames go to, and come off, a shared handler.
 */
package app.core

import android.graphics.drawable.Drawable
import android.os.Handler
import androidx.compose.ui.geometry.Size

private class DrawableRedrawCallback(
    private val state: RedrawState,
) : Drawable.Callback {

    override fun invalidateDrawable(d: Drawable) {
        val s = state
        // The counter changes on every invalidation, so readers see a new value even when the size
        // stays the same.
        s.count.value = s.count.value + 1
        s.size.value = RedrawHelper.measure(s.drawable)
    }

    override fun scheduleDrawable(d: Drawable, what: Runnable, `when`: Long) {
        // Drawable schedule times are in uptime milliseconds, the same clock that postAtTime
        // expects.
        RedrawHelper.handler.value.postAtTime(what, `when`)
    }

    override fun unscheduleDrawable(d: Drawable, what: Runnable) {
        RedrawHelper.handler.value.removeCallbacks(what)
    }
}
