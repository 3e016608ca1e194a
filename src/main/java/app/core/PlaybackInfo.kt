package app.core

/**
 * All fields have defaults, so a no-argument instance is a movie with id 0, empty strings and no
 * season or episode.
 */
data class PlaybackInfo(
    val mediaId: Int = 0,
    val mediaType: String = "movie",
    val title: String = "",
    val originalTitle: String? = null,
    val overview: String = "",
    val rating: Double = 0.0,
    val year: String = "",
    val genres: List<String> = emptyList(),
    val runtime: String = "",
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val startPositionMs: Long = 0L,
    val mboxId: String? = null,
    val variantSubjectId: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    /** Name the player shows instead of the title, when the source gives one. */
    val providerName: String? = null,
)
