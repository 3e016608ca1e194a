/*
 * Applies system bar colours to a window and lets content be laid out behind the bars. The status
 * bar takes the dark or light colour chosen by darkStatusBar, while the navigation bar always
 * takes its dark colour. An insets controller picked by SDK level turns on light status bar
 * appearance only when darkStatusBar is false.
 */
package app.core

import android.os.Build
import android.view.View
import android.view.Window

class SystemBarStyleApplier : SystemBarStyler() {
    override fun apply(statusBarStyle: SystemBarColors, navigationBarStyle: SystemBarColors, window: Window, view: View, darkStatusBar: Boolean, darkNavigationMenu: Boolean) {
        WindowDecorHelper.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.statusBarColor = if (darkStatusBar) statusBarStyle.darkColor else statusBarStyle.lightColor
        @Suppress("DEPRECATION")
        window.navigationBarColor = navigationBarStyle.darkColor
        val backend = ViewWindowHelper(view)
        when {
            Build.VERSION.SDK_INT >= 30 -> InsetsControllerApi30(window, backend, 1)
            Build.VERSION.SDK_INT >= 26 -> InsetsControllerApi26(window, backend, 0)
            else -> InsetsControllerApi30(window, backend, 0)
        }.setAppearanceLightStatusBars(!darkStatusBar)
    }
}
