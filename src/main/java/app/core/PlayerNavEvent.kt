/*
 * Value holder pairing a media type string and numeric id with a title.
 */
package app.core

data class PlayerNavEvent(
    val mediaType: String,
    val mediaId: Int,
    val title: String,
)
