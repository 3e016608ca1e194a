package norrarix.ott.domain.model

/** Season 0 holds the specials. */
data class Season(
    val id: Int,
    val seasonNumber: Int,
    val name: String,
    val overview: String,
    val episodeCount: Int,
    val posterPath: String?,
    val airDate: String?
)
