/*
 * Holds one watched title with its artwork paths, playback position and length in milliseconds,
 * optional season, episode and year, and derives how far playback got.
 */
package norrarix.ott.domain.model

/**
 * lastWatchedAt defaults to the clock reading at construction time.
 */
data class WatchHistoryItem(
    val mediaId: Int,
    val mediaType: String,
    val title: String,
    val backdropPath: String?,
    val posterPath: String?,
    val progressMs: Long = 0L,
    val durationMs: Long = 0L,
    val lastWatchedAt: Long = System.currentTimeMillis(),
    val year: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val mboxId: String? = null,
    val variantSubjectId: String? = null
) {
    /** Watched share of the item in [0, 1]; 0 when the duration is unknown. */
    val progressFraction: Float
        get() = if (durationMs > 0) (progressMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
}
