/*
 * Holds a watched URI and its descendant flag, compared by value on both fields.
 */
package app.core

import android.net.Uri

/**
 * A content URI to watch, and whether changes to its descendants count too.
 */
class ContentUriTrigger(
    val uri: Uri,
    val triggerForDescendants: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ContentUriTrigger
        if (uri != other.uri) return false
        return triggerForDescendants == other.triggerForDescendants
    }

    /**
     * Both fields feed the hash just as they feed equals, so equal triggers hash alike and work as
     * set or map keys.
     */
    override fun hashCode(): Int =
        31 * uri.hashCode() + triggerForDescendants.hashCode()
}
