package norrarix.ott.notifications

import android.content.Context
import androidx.startup.Initializer
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import app.core.NotificationChannels
import norrarix.ott.notifications.match.MatchRefreshWorker
import norrarix.ott.notifications.recommend.RecommendationWorker
import java.util.concurrent.TimeUnit

/**
 * App Startup initializer that schedules the periodic notification workers.
 */
class NotificationsInitializer : Initializer<Unit> {

    /**
     * NotificationChannels.initialize runs before any request is built or enqueued.
     */
    override fun create(context: Context) {
        NotificationChannels.initialize(context)

        // Match-alert refresh: every 6 hours.
        val matchRefresh = PeriodicWorkRequest.Builder(
            MatchRefreshWorker::class.java, 6L, TimeUnit.HOURS
        ).build() as PeriodicWorkRequest
        // The cast throws ClassCastException at startup if build() returns another type. Each
        // schedule has its own name, keeping the match and recommendation work apart.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "match_refresh", ExistingPeriodicWorkPolicy.KEEP, matchRefresh
        )

        // Recommendations: once a day.
        val recRefresh = PeriodicWorkRequest.Builder(
            RecommendationWorker::class.java, 1L, TimeUnit.DAYS
        ).build() as PeriodicWorkRequest
        // One day is four times the 6-hour match refresh interval.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "recommendation_daily", ExistingPeriodicWorkPolicy.KEEP, recRefresh
        )
    }

    // WorkManager must be initialized before we enqueue periodic work.
    override fun dependencies() = listOf(WorkManagerInitializer::class.java)
}
