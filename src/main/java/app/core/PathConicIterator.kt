/*
 * Walks an android.graphics.Path as a Kotlin Iterator of PathSegmentValue, choosing
 * ConicPathIterator on API 34+ and PathIteratorPreApi34Impl below that. Each next() has the
 * delegate fill its float buffer with one segment, then copies the coordinates that the segment's
 * verb uses into new PointF objects.
 */
package app.core

import android.graphics.Path
import android.graphics.PointF
import androidx.graphics.path.PathIteratorPreApi34Impl

class PathConicIterator(
    path: Path,
    conicEvaluation: ConicEvaluation,
    f: Float
) : Iterator<PathSegmentValue> {
    private val delegate: ConicPathIterator2

    init {
        // The SDK check runs once per iterator, so every call goes to the same delegate.
        this.delegate = if (android.os.Build.VERSION.SDK_INT >= 34) {
            ConicPathIterator(path, conicEvaluation, f)
        } else {
            PathIteratorPreApi34Impl(path, conicEvaluation, f)
        }
    }

    override fun hasNext(): Boolean {
        return !delegate.isDone()
    }

    override fun next(): PathSegmentValue {
        // The buffer belongs to the delegate and is overwritten on each nextSegment call, so the
        // points are copied out before the next call.
        val buffer = delegate.points
        val verb = delegate.nextSegment(buffer, 0)
        // Done and Close return shared constant segments, so they carry no points.
        if (verb === ObservedEvent.Done) {
            return PathSegmentConstants.doneSegment
        }
        if (verb === ObservedEvent.Close) {
            return PathSegmentConstants.closeSegment
        }
        // A conic's weight sits in slot 6, after its three points in slots 0–5; other verbs get a
        // weight of 0.
        val weight = if (verb === ObservedEvent.Conic) buffer[6] else 0.0f
        val points: Array<PointF> = when (verb) {
            ObservedEvent.Move -> arrayOf(
                PointF(buffer[0], buffer[1])
            )
            ObservedEvent.Line -> arrayOf(
                PointF(buffer[0], buffer[1]),
                PointF(buffer[2], buffer[3])
            )
            ObservedEvent.Quadratic, ObservedEvent.Conic -> arrayOf(
                PointF(buffer[0], buffer[1]),
                PointF(buffer[2], buffer[3]),
                PointF(buffer[4], buffer[5])
            )
            // A cubic uses all eight slots, four points.
            ObservedEvent.Cubic -> arrayOf(
                PointF(buffer[0], buffer[1]),
                PointF(buffer[2], buffer[3]),
                PointF(buffer[4], buffer[5]),
                PointF(buffer[6], buffer[7])
            )
            else -> emptyArray()
        }
        return PathSegmentValue(verb, points, weight)
    }
}
