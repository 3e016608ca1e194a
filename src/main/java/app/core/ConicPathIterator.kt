/*
 * Walks an android.graphics.Path segment by segment and reports each verb as an ObservedEvent.
 * When conicEvaluation is AsQuadratics, it splits conic segments into quadratic ones through a
 * ConicConverter. nextSegment first returns any output still pending in the converter, and only
 * then advances pathIterator, so the converter's state must carry over between calls. getVerb
 * counts segments on a fresh iterator over the same path. For each conic it adds the converter's a
 * value instead of 1.
 */
package app.core

import android.graphics.Path
import android.graphics.PathIterator
import androidx.graphics.path.ConicConverter

class ConicPathIterator(
    path: Path,
    conicEvaluation: ConicEvaluation,
    tolerance: Float
) : PathIteratorBase(path, conicEvaluation, tolerance) {
    val pathIterator: PathIterator = path.pathIterator
    val conicConverter: ConicConverter = ConicConverter().also { it.c = FloatArray(130) }

    override fun hasNext(): Boolean {
        return pathIterator.hasNext()
    }

    override fun nextSegment(points: FloatArray, offset: Int): ObservedEvent {
        val converter = conicConverter
        // Pending converter output from an earlier conic is returned before the path advances, so
        // those quadratics are not skipped.
        if (converter.b < converter.a) {
            converter.b(points, offset)
            // Emit the next pending quadratic of an already converted conic
            return ObservedEvent.Quadratic
        }
        // For a conic, the weight lands at points[offset + 6], which the conversion below reads.
        val pathVerb: Int = pathIterator.next(points, offset)
        val verbResult = when (pathVerb) {
            PathIterator.VERB_MOVE -> ObservedEvent.Move
            PathIterator.VERB_LINE -> ObservedEvent.Line
            PathIterator.VERB_QUAD -> ObservedEvent.Quadratic
            PathIterator.VERB_CONIC -> ObservedEvent.Conic
            PathIterator.VERB_CUBIC -> ObservedEvent.Cubic
            PathIterator.VERB_CLOSE -> ObservedEvent.Close
            PathIterator.VERB_DONE -> ObservedEvent.Done
            else -> throw IllegalArgumentException("Unknown path segment type $pathVerb")
        }
        if (
            verbResult == ObservedEvent.Conic &&
            conicEvaluation == ConicEvaluation.AsQuadratics
        ) {
            converter.a(
                points[offset + 6],
                tolerance,
                points,
                offset
            )
            if (converter.a > 0) {
                converter.b(points, offset)
            }
            return ObservedEvent.Quadratic
        } else {
            return verbResult
        }
    }

    override fun getVerb(withConics: Boolean): Int {
        val computeAsQuads = withConics && conicEvaluation == ConicEvaluation.AsQuadratics
        // A separate iterator leaves the position of pathIterator untouched.
        val iterator = path.pathIterator
        // Eight floats hold the largest segment: four cubic points, or three conic points plus the
        // weight.
        val points = FloatArray(8)
        var verbCount = 0
        while (iterator.hasNext()) {
            val verb = iterator.next(points, 0)
            if (
                verb == PathIterator.VERB_CONIC && computeAsQuads
            ) {
                conicConverter.a(
                    points[6],
                    tolerance,
                    points,
                    0
                )
                verbCount += conicConverter.a
            } else {
                verbCount++
            }
        }
        return verbCount
    }
}
