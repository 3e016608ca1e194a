package app.core

/**
 * Outcome of asking the engine for streams: [StreamsSuccess], [FetchComingSoon] (nothing found yet)
 * or [FetchError].
 */
sealed class FetchResult
