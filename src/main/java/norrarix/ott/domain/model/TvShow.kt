package norrarix.ott.domain.model

/** A show as the lists and cards show it; dates are "yyyy-MM-dd" or empty. */
data class TvShow(
    val id: Int,
    val name: String,
    val originalName: String = "",
    val overview: String = "",
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val firstAirDate: String = "",
    val voteAverage: Double = 0.0,
    val genreIds: List<Int> = emptyList()
)
