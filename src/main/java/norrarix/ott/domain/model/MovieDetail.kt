package norrarix.ott.domain.model

data class MovieDetail(
    val id: Int,
    val title: String,
    val originalTitle: String,
    val overview: String,
    val tagline: String?,
    val posterPath: String?,
    val backdropPath: String?,
    val releaseDate: String,
    /** Minutes; null or 0 when unknown. */
    val runtime: Int?,
    val voteAverage: Double,
    val voteCount: Int,
    val imdbId: String?,
    val genres: List<Genre>,
    val credits: Credits,
    val similar: MediaPage<Movie>?,
    val recommendations: MediaPage<Movie>?
)
