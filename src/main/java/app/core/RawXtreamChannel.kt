package app.core

/**
 * Channel entry as read from an Xtream source.
 */
data class RawXtreamChannel(
    val id: String,
    val groupId: String,
    val name: String,
    val logo: String,
)
