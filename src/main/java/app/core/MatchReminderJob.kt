/*
 * Posts a match reminder notification from a coroutine for a broadcast receiver, then completes
 * the receiver's pending result.
 */
package app.core

import android.content.BroadcastReceiver
import android.content.Context
import norrarix.ott.notifications.match.MatchReminderReceiver

internal class MatchReminderJob(
    private val receiver: MatchReminderReceiver,
    private val context: Context,
    private val channelId: String,
    private val title: String,
    private val message: String,
    private val matchTime: Long,
    private val pendingResult: BroadcastReceiver.PendingResult,
) {
    suspend operator fun invoke() {
        try {
            MatchReminderReceiver.postReminder(receiver, context, channelId, title, message, matchTime)
        } finally {
            // Runs even when posting throws, so the asynchronous broadcast is always finished.
            pendingResult.finish()
        }
    }
}
