/*
 * Adjusts a window by passing its layout attributes to WindowAttributesHelper.update.
 */
package app.core

import android.view.Window

class WindowAttributesConfigurator : WindowConfigurator() {
    override fun adjustAttributes(window: Window) {
        WindowAttributesHelper.update(window.attributes)
    }
}
