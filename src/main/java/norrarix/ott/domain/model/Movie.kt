package norrarix.ott.domain.model

/** A movie as the lists and cards show it; dates are "yyyy-MM-dd" or empty. */
data class Movie(
    val id: Int,
    val title: String,
    val originalTitle: String = "",
    val overview: String = "",
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val releaseDate: String = "",
    val voteAverage: Double = 0.0,
    val genreIds: List<Int> = emptyList()
)
