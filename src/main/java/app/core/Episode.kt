package app.core

data class Episode(
    val tmdbId: Int,
    val title: String,
    val year: String?,
    val season: Int,
    val episode: Int,
    val label: String,
    /** The engine's id of this episode's version in use, and of all its versions. */
    val subjectId: String? = null,
    val episodeSubjectIds: List<String> = emptyList(),
    val firstSubjectId: String? = null,
    val lastSubjectId: String? = null,
) {
    /** The id the engine is asked for: the version's subject id, else the show's TMDB id. */
    val id: String get() = subjectId ?: tmdbId.toString()
}
