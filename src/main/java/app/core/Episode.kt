package app.core

data class Episode(
    val tmdbId: Int,
    val title: String,
    val year: String?,
    val season: Int,
    val episode: Int,
    val label: String
)
