/*
 * Holds one path segment and compares, hashes and prints the points array by content. Two segments
 * are equal when they have the same type, equal points in the same order and equal weight, and
 * equal segments hash alike.
 */
package app.core

import android.graphics.PointF

/**
 * A path segment: its type, its points and its weight.
 */
class PathSegmentValue(val type: androidx.graphics.path.PathSegment.Type, val points: Array<PointF>, val weight: Float) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires exactly the same class, so an instance of a subclass never equals a plain
        // PathSegmentValue.
        if (other?.javaClass != javaClass) return false
        other as PathSegmentValue

        if (type != other.type) return false
        if (!points.contentEquals(other.points)) return false
        if (weight != other.weight) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + points.contentHashCode()
        result = 31 * result + weight.hashCode()
        return result
    }

    override fun toString(): String {
        return "PathSegment(type=$type, points=${points.contentToString()}, weight=$weight)"
    }
}
