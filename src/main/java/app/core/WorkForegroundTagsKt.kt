package app.core

internal const val DEFAULT_FLAGS = 0

/**
 * Built once when the file loads, with androidx.work.Logger's tag prefix.
 */
internal val workForegroundTag: String = androidx.work.Logger.tagWithPrefix("WorkForegroundRunnable")
