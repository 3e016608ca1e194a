package app.core

/** A title as TMDB names it in one language, with its first release (or air) date. */
data class TitleInfo(
    val title: String?,
    val releaseDate: String?,
)
