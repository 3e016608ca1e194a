package norrarix.ott.domain.model

data class TvDetail(
    val id: Int,
    val name: String,
    val originalName: String,
    val overview: String,
    val tagline: String?,
    val posterPath: String?,
    val backdropPath: String?,
    val firstAirDate: String,
    val voteAverage: Double,
    val voteCount: Int,
    val numberOfSeasons: Int,
    val numberOfEpisodes: Int,
    val genres: List<Genre>,
    val seasons: List<Season>,
    val credits: Credits,
    val similar: MediaPage<TvShow>?,
    val recommendations: MediaPage<TvShow>?
)
