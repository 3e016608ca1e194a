/*
 * Immutable summary of one anime for display; poster and backdrop paths may be null, release year
 * is text.
 */
package norrarix.ott.domain.model

data class AnimeItem(
    val id: Int,
    val title: String,
    val posterPath: String?,
    val backdropPath: String?,
    val subtitle: String,
    val voteAverage: Double,
    val overview: String,
    val releaseYear: String,
    val latestEpisodeName: String
)
