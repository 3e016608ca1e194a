/*
 * A plain league record: numeric id, display name, logo URL and slug.
 */
package norrarix.ott.presentation.events

data class League(
    val id: Int,
    val name: String,
    val logoUrl: String,
    val slug: String
)
