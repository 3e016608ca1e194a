/*
 * Declares a zero default; companion initialization builds a prefixed WorkManager log tag.
 */
package app.core

internal abstract class BatteryTrackerConfig {
    companion object {
        const val defaultValue = 0

        init {
            androidx.work.Logger.tagWithPrefix("BatteryChrgTracker")
        }
    }
}
