/*
 * Holds a quality label together with its stream URL.
 */
package app.core

data class StreamQuality(
    val label: String,
    val url: String
)
