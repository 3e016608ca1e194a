/*
 * Draws content edge to edge and colours the system bars. Each bar's dark or light colour comes
 * from its style. The matching light-appearance flags are then set through a controller chosen by
 * SDK level.
 */
package app.core

import android.os.Build
import android.view.View
import android.view.Window

@Suppress("DEPRECATION")
open class WindowStyleApplier : SystemBarStyler() {
    override fun applyStyle(
        statusBarStyle: BarStyle,
        navigationBarStyle: BarStyle,
        window: Window,
        view: View,
        darkStatusBar: Boolean,
        darkNavigationBar: Boolean,
    ) {
        // Passing false lets content lay out behind the bars, so the colours set below show
        // through.
        WindowSupport.setDecorFitsSystemWindows(window, false)
        window.statusBarColor =
            if (darkStatusBar) statusBarStyle.darkColor else statusBarStyle.lightColor
        window.navigationBarColor =
            if (darkNavigationBar) navigationBarStyle.darkColor else navigationBarStyle.lightColor

        val barUtils = BarUtils(view)
        val sdk = Build.VERSION.SDK_INT
        // API 30 and up uses WindowBarController with 1, API 26–29 (e.g. 28) uses
        // WindowBarController26, and anything older uses WindowBarController with 0.
        val controller: BarAppearanceController = if (sdk >= 30) {
            WindowBarController(window, barUtils, 1)
        } else if (sdk >= 26) {
            WindowBarController26(window, barUtils, 0)
        } else {
            WindowBarController(window, barUtils, 0)
        }
        // Light bar appearance when the bar is not dark
        controller.setLightStatusBars(!darkStatusBar)
        controller.setLightNavigationBars(!darkNavigationBar)
    }
}
