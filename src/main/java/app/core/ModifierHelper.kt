/*
 * Collects small stateless helpers for UI code: composables for spacers and string lookup,
 * Modifier builders that apply a rounded-corner shape of a given radius, checks on integer codes,
 * and many vector path helpers. Path helpers come in two kinds. Creating helpers return a new
 * PathBuilder that begins with moveTo. Appending helpers add commands to a builder the caller
 * passes in. A shape typically starts with a creating helper, chains appending helpers in drawing
 * order, then ends with a helper that closes the path and returns its nodes.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object ModifierHelper {
    @Composable
    fun spacerHeight(heightDp: Float, modifier: Modifier = Modifier) { Spacer(modifier = modifier.height(heightDp.dp)) }
    /**
     * Each rounded helper converts the float radius to dp and chains onto the given modifier, so
     * the order of calls in a chain decides whether border, background or clip is applied first.
     */
    fun borderRounded(radiusDp: Float, modifier: Modifier, widthDp: Dp, color: Color): Modifier = modifier.border(widthDp, color, RoundedCornerShape(radiusDp.dp))
    fun backgroundRounded(radiusDp: Float, modifier: Modifier, color: Color): Modifier = modifier.background(color, RoundedCornerShape(radiusDp.dp))
    fun clipRounded(modifier: Modifier, radiusDp: Float): Modifier = modifier.clip(RoundedCornerShape(radiusDp.dp))
    fun focusedFlag(state: FocusState, path: String): Boolean { return state.isFocused }
    @Composable fun stringResourceGrouped(id: Int): String = stringResource(id)

    /**
     * Relative commands are offsets from the current point, so pathHorizontal(2f, 3f, 5f) draws
     * from (2,3) to (7,3).
     */
    fun pathHorizontal(a: Float, b: Float, c: Float): PathBuilder = PathBuilder().apply { moveTo(a, b); horizontalLineToRelative(c) }
    fun pathMoveRelative(a: Float, b: Float, c: Float, d: Float): PathBuilder = PathBuilder().apply { moveTo(a, b); moveToRelative(c, d) }
    fun pathVerticalStep(a: Float, b: Float, c: Float, d: Float, e: Float): PathBuilder = PathBuilder().apply { moveTo(a, b); verticalLineTo(c); horizontalLineToRelative(d); verticalLineToRelative(e) }
/**
 * Holds 1 through 18 in order, and copyLeadingValues reads its leading entries.
 */
val values = intArrayOf(1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18)
    /**
     * Mutates the builder that is passed in and returns all of its nodes, so earlier commands stay
     * in the list. Starting from (0,0) with w=4, h=2, w2=-4 and h2=-2, it traces a 4-by-2
     * rectangle before close joins back to the start.
     */
    fun closedRectNodes(p: PathBuilder, w: Float, h: Float, w2: Float, h2: Float): List<PathNode> = p.apply { horizontalLineToRelative(w); verticalLineToRelative(h); horizontalLineToRelative(w2); verticalLineToRelative(h2); close() }.nodes
    fun pathLineTo(a: Float, b: Float, c: Float, d: Float): PathBuilder = PathBuilder().apply { moveTo(a, b); lineTo(c, d) }


	// Codes start at 1; zero is rejected
	fun toZeroBased(k: Int): Int { if (k == 0) throw NullPointerException(); return k - 1 }

	fun pathVerticalFrom(a: Float, b: Float, c: Float): PathBuilder = PathBuilder().apply { moveTo(a, b); verticalLineToRelative(c) }

	/**
	 * Appends to the caller's builder, whose current point must already be set, for example by one
	 * of the creating helpers.
	 */
	fun lineThenSteps(p: PathBuilder, lx: Float, ly: Float, v: Float, h: Float): Unit { p.lineTo(lx, ly); p.verticalLineToRelative(v); p.horizontalLineToRelative(h) }

	fun pathVerticalThenLine(a: Float, b: Float, c: Float, lx: Float, ly: Float): PathBuilder = PathBuilder().apply { moveTo(a, b); verticalLineTo(c); lineTo(lx, ly) }

	fun closedHorizontalNodes(p: PathBuilder, w: Float): List<PathNode> = p.apply { horizontalLineToRelative(w); close() }.nodes

	/**
	 * n must lie within 0..18 or copyInto throws; copyLeadingValues(3) returns [1, 2, 3] and
	 * copyLeadingValues(0) returns an empty array.
	 */
	fun copyLeadingValues(n: Int): IntArray { val out = IntArray(n); values.copyInto(out, 0, 0, n); return out }

	/**
	 * Zero throws before any comparison, even when expected is also zero; matchesCode(4, 4)
	 * returns true.
	 */
	fun matchesCode(code: Int, expected: Int): Boolean { if (code == 0) throw NullPointerException(); return code == expected }

	/**
	 * horizontalLineTo and verticalLineTo set a coordinate outright, while the Relative forms add
	 * to the current one; the helpers below differ mainly in how they mix the two.
	 */
	fun pathAbsoluteSteps(p: PathBuilder, x1: Float, y1: Float, x2: Float, y2: Float): Unit { p.horizontalLineTo(x1); p.verticalLineTo(y1); p.horizontalLineTo(x2); p.verticalLineTo(y2) }

	fun traceHvStepsA(p: PathBuilder, h: Float, v: Float, x2: Float, y2: Float): Unit { p.horizontalLineToRelative(h); p.verticalLineToRelative(v); p.horizontalLineTo(x2); p.verticalLineToRelative(y2) }

	fun pathRelativeStepsEndV(p: PathBuilder, h: Float, v: Float, h2: Float, vAbs: Float): Unit { p.horizontalLineToRelative(h); p.verticalLineToRelative(v); p.horizontalLineToRelative(h2); p.verticalLineTo(vAbs) }

	fun traceVhStepsC(p: PathBuilder, v: Float, x2: Float, y2: Float, h2: Float): Unit { p.verticalLineToRelative(v); p.horizontalLineTo(x2); p.verticalLineToRelative(y2); p.horizontalLineToRelative(h2) }

	fun closedPolylineNodes(p: PathBuilder, v1: Float, h1: Float, x: Float, y: Float): List<PathNode> = p.apply { verticalLineToRelative(v1); horizontalLineToRelative(h1); lineTo(x, y); close() }.nodes

	/**
	 * Close returns the current point to the subpath start, so the following moveTo begins a
	 * separate subpath at (x2, y2).
	 */
	fun closeAndMoveVertical(p: PathBuilder, h: Float, x2: Float, y2: Float, vAbs: Float): Unit { p.horizontalLineTo(h); p.close(); p.moveTo(x2, y2); p.verticalLineTo(vAbs) }

	fun pathStepsHVHV(p: PathBuilder, x1: Float, y1: Float, x2: Float, y2: Float): Unit { p.horizontalLineTo(x1); p.verticalLineToRelative(y1); p.horizontalLineToRelative(x2); p.verticalLineTo(y2) }

	/**
	 * Closing first ends the current subpath, then the vertical and horizontal segments draw from
	 * the new start point.
	 */
	fun traceCloseMoveVH(p: PathBuilder, x1: Float, y1: Float, v: Float, h: Float): Unit { p.close(); p.moveTo(x1, y1); p.verticalLineToRelative(v); p.horizontalLineTo(h) }

	fun pathAlternatingSteps(p: PathBuilder, h1: Float, v1: Float, h2: Float, v2: Float): Unit { p.horizontalLineToRelative(h1); p.verticalLineTo(v1); p.horizontalLineToRelative(h2); p.verticalLineTo(v2) }

	fun pathRelativeSteps(p: PathBuilder, h1: Float, v1: Float, h2: Float, v2: Float): Unit { p.horizontalLineToRelative(h1); p.verticalLineToRelative(v1); p.horizontalLineToRelative(h2); p.verticalLineToRelative(v2) }

	/**
	 * Ends with close, which draws a line back to the point of the most recent moveTo.
	 */
	fun traceVhStepsClosed(p: PathBuilder, v1: Float, h1: Float, v2: Float, h2: Float): Unit { p.verticalLineToRelative(v1); p.horizontalLineToRelative(h1); p.verticalLineToRelative(v2); p.horizontalLineToRelative(h2); p.close() }

	fun pathHorizAbsStepsA(p: PathBuilder, h1: Float, v1: Float, h2: Float, v2: Float): Unit { p.horizontalLineTo(h1); p.verticalLineToRelative(v1); p.horizontalLineTo(h2); p.verticalLineToRelative(v2) }

	fun pathStepsHVH(p: PathBuilder, h1: Float, vAbs: Float, h2: Float): Unit { p.horizontalLineToRelative(h1); p.verticalLineTo(vAbs); p.horizontalLineToRelative(h2) }

	fun closeMoveHorizontal(p: PathBuilder, x2: Float, y2: Float, h: Float): Unit { p.close(); p.moveTo(x2, y2); p.horizontalLineToRelative(h) }

}
