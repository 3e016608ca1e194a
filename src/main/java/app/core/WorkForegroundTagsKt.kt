package app.core

internal const val DEFAULT_FLAGS = 0

/**
 * Built once when the file loads, with Logger2's tag prefix.
 */
internal val workForegroundTag: String = Logger2.tagWithPrefix("WorkForegroundRunnable")
