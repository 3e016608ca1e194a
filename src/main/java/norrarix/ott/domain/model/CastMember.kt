package norrarix.ott.domain.model

data class CastMember(
    val id: Int,
    val name: String,
    val character: String,
    val profilePath: String?
)

/** Cast of a movie or show, in billing order. */
data class Credits(val cast: List<CastMember>)
