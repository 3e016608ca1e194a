/*
 * Holds a team's title and image, both defaulting to empty strings.
 */
package norrarix.ott.presentation.events

data class YsApiTeam(
    val title: String = "",
    val image: String = ""
)
