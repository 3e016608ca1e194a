/*
 * Holds a one-hour refresh interval in milliseconds (3,600,000) and a worker version number.
 */
package app.core

import androidx.work.Logger
import java.util.concurrent.TimeUnit

object UnfinishedWorkConstants {
    val refreshIntervalMillis = TimeUnit.HOURS.toMillis(1)

    val WORKER_VERSION = 0

    init {
        Logger.tagWithPrefix("UnfinishedWorkListener")
    }

}
