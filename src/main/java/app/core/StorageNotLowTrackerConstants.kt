/*
 * Holds a zero default state and a log tag built with WorkManager's Logger prefix.
 */
package app.core

import androidx.work.Logger

object StorageNotLowTrackerConstants {
    @JvmField
    val DEFAULT_STATE = 0
    private val TAG: String = Logger.tagWithPrefix("StorageNotLowTracker")
}
