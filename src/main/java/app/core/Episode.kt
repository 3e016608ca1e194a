package app.core

data class PlayableEpisode(
    val tmdbId: Int,
    val title: String,
    val year: String?,
    val season: Int,
    val episode: Int,
    val label: String
)
