package norrarix.ott.notifications

import android.content.Context
import androidx.work.WorkManagerInitializer
import app.core.AppInitializer
import app.core.MathUtils
import app.core.PeriodicRequest
import app.core.PeriodicRequestBuilder
import app.core.WorkScheduler
import norrarix.ott.notifications.match.MatchRefreshWorker
import norrarix.ott.notifications.recommend.RecommendationWorker
import java.util.concurrent.TimeUnit

/**
 * App Startup initializer that schedules the periodic notification workers.
 */
class NotificationsInitializer : AppInitializer {

    /**
     * MathUtils.initialize runs before any request is built or enqueued.
     */
    override fun create(context: Context) {
        MathUtils.initialize(context)

        // Match-alert refresh: every 6 hours.
        val matchRefresh = PeriodicRequestBuilder(
            MatchRefreshWorker::class.java, 6L, TimeUnit.HOURS
        ).build() as PeriodicRequest
        // The cast throws ClassCastException at startup if build() returns another type. Each
        // schedule has its own name, keeping the match and recommendation work apart.
        WorkScheduler.getInstance(context).enqueueUnique(
            "match_refresh", matchRefresh
        )

        // Recommendations: once a day.
        val recRefresh = PeriodicRequestBuilder(
            RecommendationWorker::class.java, 1L, TimeUnit.DAYS
        ).build() as PeriodicRequest
        // One day is four times the 6-hour match refresh interval.
        WorkScheduler.getInstance(context).enqueueUnique(
            "recommendation_daily", recRefresh
        )
    }

    // WorkManager must be initialized before we enqueue periodic work.
    override fun dependencies() = listOf(WorkManagerInitializer::class.java)
}
