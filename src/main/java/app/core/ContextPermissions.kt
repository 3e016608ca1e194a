package app.core

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

/**
 * Device checks: a TV (television UI mode or a Leanback/TV feature), as SecurityChecker.isTamperedDevice
 * asks, and the exemptions the security detectors consult before reporting, of which none is granted.
 */
object ContextPermissions {

    fun isTelevision(context: Context): Boolean {
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun isLeanbackDevice(context: Context): Boolean {
        val pm = context.packageManager
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
    }

    fun isExempt(context: Context): Boolean = false

    fun isAllowlisted(context: Context): Boolean = false
}
