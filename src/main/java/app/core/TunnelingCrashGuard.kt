package app.core

import android.content.Context

/**
 * Remembers a tunneled-playback attempt that never finished: a start that finds the attempt still
 * pending turns tunneling off for good and clears the pending flag.
 */
object TunnelingCrashGuard {
    fun check(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("tunneling_disabled", false) && prefs.getBoolean("attempt_pending", false)) {
            prefs.edit().putBoolean("tunneling_disabled", true).putBoolean("attempt_pending", false).apply()
        }
    }
}
