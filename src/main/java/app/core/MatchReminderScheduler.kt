/*
 * Schedules a wake-up alarm ten minutes before each of today's upcoming matches, fetched in Arabic
 * or English to follow the app locale. Each alarm is a broadcast to MatchReminderReceiver, keyed
 * by the hash code of the match id. The ids that got an alarm are saved in shared preferences. On
 * the next run, any saved id that no longer gets an alarm is cancelled, which keeps the saved set
 * and the live alarms in step. cancelReminder rebuilds the same pending intent to find and cancel
 * one alarm.
 */
package app.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import java.util.concurrent.TimeUnit

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.notifications.match.MatchReminderReceiver
import norrarix.ott.presentation.events.MatchDay
import norrarix.ott.presentation.events.YsApiMatchesRepository

object MatchReminderScheduler {
    suspend fun scheduleReminders(context: Context) {
        val now = System.currentTimeMillis()
        // A locale such as "ar-SA" gives "ar"; anything else falls back to "en".
        val lang = if (TmdbLanguage.locale.startsWith("ar")) "ar" else "en"
        // A failed fetch throws out of this method before any alarm or saved id is touched.
        val matches = YsApiMatchesRepository.getMatchesForNotifications(
            MatchDay.TODAY,
            lang,
        ).getOrThrow()
        val prefs = context.getSharedPreferences("match_notifications", Context.MODE_PRIVATE)
        val scheduled = prefs.getStringSet("scheduled_ids", emptySet())?.toSet()
            ?: emptySet()
        val upcoming = LinkedHashSet<String>()
        for (match in matches) {
            var isScheduled = false
            val kick = match.kickoffMillis
            if (match.isUpcoming && kick != null) {
                // Example: a 20:00 kickoff gives a 19:50 reminder; if it is already 19:55, no
                // alarm is set and the match's alarm is cancelled below.
                val reminder = kick - TimeUnit.MINUTES.toMillis(10)
                if (reminder > now) {
                    val alarm = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                    if (alarm != null) {
                        val intent = Intent(context, MatchReminderReceiver::class.java).apply {
                            action = "norrarix.ott.notifications.match.REMIND"
                            putExtra("match_id", match.id)
                            putExtra("home_name", match.homeName)
                            putExtra("away_name", match.awayName)
                            putExtra("kickoff_millis", kick)
                        }
                        val pending = PendingIntent.getBroadcast(
                            context,
                            match.id.hashCode(),
                            intent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                        )
                        isScheduled = try {
                            // From Android 12, without exact-alarm permission an inexact alarm is
                            // set directly rather than meeting the exception.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarm.canScheduleExactAlarms()) {
                                alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder, pending)
                            } else {
                                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder, pending)
                            }
                            true
                        } catch (e: SecurityException) {
                            // Exact alarms refused: fall back to an inexact alarm
                            runCatching {
                                alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder, pending)
                            }.isSuccess
                        }
                    }
                }
            }
            // Only ids with a live alarm are kept, so only those are saved for the next run.
            if (isScheduled) {
                upcoming.add(match.id)
            } else {
                cancelReminder(context, match.id)
            }
        }
        (scheduled - upcoming).forEach { cancelReminder(context, it) }
        // Replaces the whole saved set; apply() writes asynchronously.
        prefs.edit().putStringSet("scheduled_ids", upcoming).apply()
    }

    fun cancelReminder(context: Context, matchId: String) {
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // No extras are needed because PendingIntent matching ignores extras, so the same action,
        // receiver and request code find the alarm set above.
        val intent = Intent(context, MatchReminderReceiver::class.java).apply {
            action = "norrarix.ott.notifications.match.REMIND"
        }
        val pending = PendingIntent.getBroadcast(
            context,
            matchId.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        alarm.cancel(pending)
        // Also cancels the PendingIntent itself.
        pending.cancel()
    }

}
