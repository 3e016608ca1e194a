package app.core

import app.core.At

object StorageNotLowTrackerConstants {
    @JvmField
    val DEFAULT_STATE = 0
    /**
     * Private, so the tag is used only inside this object.
     */
    private val TAG: String = At.tagWithPrefix("StorageNotLowTracker")
}
