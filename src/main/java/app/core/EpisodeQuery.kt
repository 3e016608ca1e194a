package app.core

/**
 * What a source is asked for: a movie when [season] and [episode] are null, else one episode.
 */
data class EpisodeQuery(
    val tmdbId: Int,
    val imdbId: String?,
    val title: String,
    val year: Int?,
    val season: Int? = null,
    val episode: Int? = null,
    /** Height asked for (e.g. 1080), when the caller wants one. */
    val quality: Int? = null,
) {
    val id: Int get() = tmdbId
    val name: String get() = title
    val type: MediaType get() = if (season == null) MediaType.FILM else MediaType.SERIES
}
