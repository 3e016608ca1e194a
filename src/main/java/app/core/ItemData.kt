/*
 * Immutable value for one list item: optional poster path, title, rating and numeric id.
 */
package app.core

data class ItemData(
    val posterPath: String?,
    val title: String,
    val rating: Double,
    val id: Int
)
