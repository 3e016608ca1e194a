package app.core

import androidx.work.Logger

/**
 * Internal to the module, unlike TAG below, which is file-private.
 */
internal const val DEFAULT_VALUE = 0

// Log tag for constraint trackers.
private val TAG = Logger.tagWithPrefix("ConstraintTracker")
