/*
 * Holds a championship's title and image, both defaulting to empty strings.
 */
package norrarix.ott.presentation.events

data class YsApiChampionship(
    val title: String = "",
    val image: String = ""
)
