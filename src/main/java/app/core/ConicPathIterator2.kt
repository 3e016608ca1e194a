/*
 * Declares an abstract iterator over an android Path's segments that keeps the conic evaluation
 * mode and tolerance it was built with; the companion loads the native androidx.graphics.path
 * library when the class initializes.
 */
package app.core

import android.graphics.Path
import androidx.graphics.path.PathIterator.ConicEvaluation
import androidx.graphics.path.PathSegment

abstract class ConicPathIterator2(
    @JvmField val path: Path,
    @JvmField val conicEvaluation: ConicEvaluation,
    @JvmField val tolerance: Float
) {
    val points = FloatArray(8)

    companion object {
        init {
            System.loadLibrary("androidx.graphics.path")
        }
    }

    abstract fun nextSegment(buffer: FloatArray, offset: Int): PathSegment

    abstract fun verb(flag: Boolean): Int

    abstract fun isDone(): Boolean
}
