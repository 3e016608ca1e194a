/*
 * Asks for notification permission on Android 13+ when it is not yet granted, through the caller's
 * launcher. On Android 12+, if exact alarms cannot be scheduled, it opens the system page for that
 * setting, at most once per install, as tracked by a shared-preferences flag.
 */
package app.core

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

/** يطلب اذن الاشعارات (اندرويد 13+) وبيرشد لصفحة الضبط لتفعيل الجدولة الدقيقة (اندرويد 12+) */
fun setupNotifications(context: Context, permissions: ActivityResultLauncher<String>) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
        permissions.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        if (am != null && !am.canScheduleExactAlarms()) {
            val prefs = context.getSharedPreferences("notification_setup", Context.MODE_PRIVATE)
            if (!prefs.getBoolean("asked_exact_alarm", false)) {
                // The flag is saved before the launch, so a failed launch still counts as asked
                // and is not retried.
                prefs.edit().putBoolean("asked_exact_alarm", true).apply()
                // Any launch failure, such as no activity handling the intent, is swallowed.
                runCatching {
                    val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                        data = Uri.parse("package:${context.packageName}")
                        // Needed because the context may not be an activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }
            }
        }
    }
}
