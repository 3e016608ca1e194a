/*
 * Registers three notification channels under fixed ids that other code posts to. Before Android O
 * it returns at once and creates nothing, because channels do not exist there.
 */
package app.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import norrarix.ott.R

/** Registers the app's notification channels; safe to call again, Android keeps one of each. */
object NotificationChannels {
    /**
     * Notifications choose their channel by these ids, so an id here must match the one used when
     * posting.
     */
    const val DOWNLOADS_CHANNEL = "downloads"
    const val MATCH_CHANNEL = "match_reminders"
    const val RECOMMENDATION_CHANNEL = "recommendations"

    fun initialize(context: Context) {
        // NotificationChannel is an O-level class, so this check has to come before any channel is
        // built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // A missing manager ends the call quietly, with no channel created.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.createNotificationChannels(
            listOf(
                NotificationChannel(
                    DOWNLOADS_CHANNEL,
                    context.getString(R.string.downloads_notification_title),
                    NotificationManager.IMPORTANCE_LOW
                ),
                NotificationChannel(MATCH_CHANNEL, "تذكير المباريات", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel(RECOMMENDATION_CHANNEL, "اقتراحات", NotificationManager.IMPORTANCE_DEFAULT),
            )
        )
    }
}
