package app.core

import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.compose.ui.window.DialogWindowProvider

class ViewWindowConfigurer(
    private val view: View,
    private val selector: Int,
) : () -> Unit {

    override fun invoke() {
        when (selector) {
            // Selector 0 styles the hosting dialog's window. Any other value styles the activity
            // window.
            0 -> {
                // Walk up the view hierarchy to the window of the hosting dialog
                val dialogWindow =
                    generateSequence(view) { it.parent as? View }
                        .filterIsInstance<DialogWindowProvider>()
                        .map { it.window }
                        .firstOrNull() ?: return
                val decorViewWrapper = DecorViewWrapper(dialogWindow.decorView)
                val insetsController =
                    Build.VERSION.SDK_INT.let { resId ->
                        if (resId < 26) {
                            InsetsControllerApi30(dialogWindow, decorViewWrapper, 0)
                        } else {
                            if (resId < 30) {
                                return@let InsetsControllerApi26(dialogWindow, decorViewWrapper, 0)
                            }
                            InsetsControllerApi30(dialogWindow, decorViewWrapper, 1)
                        }
                    }
                insetsController.onCreate()
                insetsController.onStart()
            }

            else -> {
                // Without an activity in the context chain nothing is changed.
                val window = view.context.findActivity()?.window ?: return
                // Transparent bars let content draw behind them.
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
                SystemBarsController(window, view).setLightBars(false)
            }
        }
    }
}
