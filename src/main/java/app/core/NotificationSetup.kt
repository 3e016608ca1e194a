package app.core

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

/** يطلب اذن الاشعارات (اندرويد 13+) وبيرشد لصفحة الضبط لتفعيل الجدولة الدقيقة (اندرويد 12+) */
fun setupNotifications(context: Context, permissions: PermissionRequester) {
    // Requested only on API 33+ and only when not already granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ActivityHelper.permissionState(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
        permissions.request(android.Manifest.permission.POST_NOTIFICATIONS)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        if (am != null && !am.canScheduleExactAlarms()) {
            val prefs = context.getSharedPreferences("notification_setup", Context.MODE_PRIVATE)
            // The flag is saved before launching, so the settings screen opens at most once even
            // if the launch fails.
            if (!prefs.getBoolean("asked_exact_alarm", false)) {
                prefs.edit().putBoolean("asked_exact_alarm", true).apply()
                // A failed launch is swallowed.
                runCatching {
                    val intent = Intent(AlarmManager.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                        data = Uri.parse("package:${context.packageName}")
                        // Needed because the context may not be an Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }
            }
        }
    }
}
