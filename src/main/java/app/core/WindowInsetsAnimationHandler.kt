/*
 * Stop-mode insets animation callback that passes insets through unchanged while animating, then
 * asks the window's decor view to reapply insets and lay out again once the animation ends.
 */
package app.core

import android.view.Window
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

class WindowInsetsAnimationHandler(val window: Window) :
        WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {

    override fun onProgress(
            insets: WindowInsetsCompat,
            runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        window.decorView.requestApplyInsets()
        window.decorView.requestLayout()
    }
}
