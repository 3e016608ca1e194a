/*
 * Immutable value record; the data class gives field-wise equals, hashCode and copy.
 */
package app.core

data class MirrorEntry(
    val provider: String,
    val host: String,
    val kind: String,
    val playUrl: String,
    val height: Int,
    val alive: Boolean
)
