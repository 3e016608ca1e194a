/*
 * Makes the system bars show light icons for a window found from a view. Selector 0 walks the
 * view's parents to the first DialogWindowProvider and changes only the dialog window's bar icon
 * appearance. Any other selector unwraps the view's context chain to an Activity, makes its status
 * and navigation bars transparent and sets light status bar icons. If no window is found, invoke
 * returns without changing anything.
 */
package app.core

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat

class ViewWindowConfigurer(
    private val view: View,
    private val selector: Int,
) : () -> Unit {

    override fun invoke() {
        when (selector) {
            0 -> {
                // Walk up the view hierarchy to the window of the hosting dialog
                val dialogWindow =
                    generateSequence(view) { it.parent as? View }
                        .filterIsInstance<DialogWindowProvider>()
                        .map { it.window }
                        .firstOrNull() ?: return
                // Setting the light-appearance flags to false asks for light-coloured bar icons,
                // suited to dark content behind the bars.
                val insetsController = WindowCompat.getInsetsController(dialogWindow, dialogWindow.decorView)
                insetsController.isAppearanceLightStatusBars = false
                insetsController.isAppearanceLightNavigationBars = false
            }

            else -> {
                // Follows ContextWrapper.baseContext until an Activity appears; the sequence ends
                // at the first context that is not a wrapper, so a context chain with no Activity
                // returns early.
                val window = generateSequence(view.context) { (it as? ContextWrapper)?.baseContext }
                    .filterIsInstance<Activity>().firstOrNull()?.window ?: return
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
                WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
            }
        }
    }
}
