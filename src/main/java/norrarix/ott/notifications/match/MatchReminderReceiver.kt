package norrarix.ott.notifications.match

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.core.MatchReminderJob
import app.core.NotificationChannels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import norrarix.ott.R
import norrarix.ott.data.datastore.AppPreferencesKeys
import norrarix.ott.data.datastore.navDataStore

/** Receives the alarm MatchReminderScheduler sets before kickoff and posts the reminder. */
class MatchReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_REMIND) return
        val home = intent.getStringExtra("home_name").orEmpty()
        val away = intent.getStringExtra("away_name").orEmpty()
        val kickoff = intent.getLongExtra("kickoff_millis", System.currentTimeMillis())
        val title = "$home - $away"
        val message = context.getString(R.string.notification_match_starting_soon)
        // goAsync keeps the receiver alive while the settings are read; the job finishes it.
        val pending = goAsync()
        val job = MatchReminderJob(this, context.applicationContext, NotificationChannels.MATCH_CHANNEL, title, message, kickoff, pending)
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { job() }
    }

    private suspend fun post(context: Context, channelId: String, title: String, message: String, matchTime: Long) {
        // Reminders follow the notifications switch of the settings (off by default).
        val enabled = context.navDataStore.data.first()[AppPreferencesKeys.NOTIFICATIONS_ENABLED] ?: false
        if (!enabled) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return
        NotificationChannels.initialize(context)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val contentIntent = launch?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(title)
            .setContentText(message)
            .setWhen(matchTime)
            .setShowWhen(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .build()
        NotificationManagerCompat.from(context).notify((title + matchTime).hashCode(), notification)
    }

    companion object {
        const val ACTION_REMIND = "norrarix.ott.notifications.match.REMIND"

        internal suspend fun postReminder(
            receiver: MatchReminderReceiver,
            context: Context,
            channelId: String,
            title: String,
            message: String,
            matchTime: Long,
        ) = receiver.post(context, channelId, title, message, matchTime)
    }
}
