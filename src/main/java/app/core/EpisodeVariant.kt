package app.core

/** One version (e.g. original or a dub) of an episode, as the engine lists it for the picker. */
data class EpisodeVariant(
    val subjectId: String,
    val se: Int,
    val ep: Int,
    val label: String,
    val isDefault: Boolean = false,
    val hasLinks: Boolean = true,
)
