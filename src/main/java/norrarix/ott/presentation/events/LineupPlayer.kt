/*
 * Only the name is required; other text fields default to empty, and the substitute and captain
 * flags default to false.
 */
package norrarix.ott.presentation.events

data class LineupPlayer(
    val name: String,
    val number: String = "",
    val imageUrl: String = "",
    val position: String = "",
    val positionAr: String = "",
    val isSub: Boolean = false,
    val isCaptain: Boolean = false
)
