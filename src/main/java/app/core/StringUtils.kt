/*
 * Groups small PathBuilder extensions and factories that chain fixed sequences of path commands,
 * plus string and row layout helpers. Each extension appends to the receiver's current path, so
 * the pen position left by one call is where the next one starts. Relative commands measure from
 * that point, while absolute ones use the vector's own coordinate space. The factory functions
 * start a new builder with moveTo so the first segment has a defined origin. close() returns to
 * the subpath's start, which is why several helpers begin a fresh subpath with moveTo right after
 * it.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.dp

object StringUtils {
    /** verticalLineToRelative + horizontalLineToRelative + lineTo */
    fun PathBuilder.verticalHorizontalLine(y1: Float, x2: Float, x3: Float, y3: Float) {
        // The two relative steps leave the pen offset by (x2, y1) from where it began, and lineTo
        // then jumps to the absolute (x3, y3). For example, from (2, 2) with y1 = 3 and x2 = 4,
        // the pen reaches (6, 5) before the lineTo.
        verticalLineToRelative(y1)
        horizontalLineToRelative(x2)
        lineTo(x3, y3)
    }

    /** close + moveTo + verticalLineToRelative + horizontalLineToRelative */
    fun PathBuilder.closeAndMoveVertical(moveX: Float, moveY: Float, y: Float, x: Float) {
        close()
        // The moveTo after close starts a second subpath, so the relative lines that follow
        // measure from (moveX, moveY) and not from the closed shape.
        moveTo(moveX, moveY)
        verticalLineToRelative(y)
        horizontalLineToRelative(x)
    }

    /** verticalLineToRelative + horizontalLineToRelative + lineTo + close */
    fun PathBuilder.verticalHorizontalLineTo(y1: Float, x2: Float, toX: Float, toY: Float) {
        verticalLineToRelative(y1)
        horizontalLineToRelative(x2)
        lineTo(toX, toY)
        // Closing draws the final edge back to the subpath's start, so callers need not repeat
        // that point.
        close()
    }

    /** moveTo + horizontalLineTo + verticalLineToRelative + horizontalLineTo */
    fun horizontalStepPath(startX: Float, startY: Float, x1: Float, y1: Float, x2: Float) =
        PathBuilder().apply {
            // horizontalLineTo keeps startY and sets x absolutely, while the vertical step is
            // relative, so the last horizontal segment runs at startY + y1.
            moveTo(startX, startY)
            horizontalLineTo(x1)
            verticalLineToRelative(y1)
            horizontalLineTo(x2)
        }

    /** arrangement.spacedBy(spacing.dp) → rowMeasurePolicy(…, alignment, composer, changed) */
    @androidx.compose.runtime.Composable
    fun spacedRowMeasurePolicy(
        spacing: Float,
        arrangement: Arrangement,
        verticalAlignment: Alignment.Vertical,
        composer: Composer,
        changed: Int
    ): MeasurePolicy {
        // spacing is converted to Dp and wrapped by spacedBy, so the row puts that gap between
        // children; composer and changed pass through to rowMeasurePolicy as given.
        return rowMeasurePolicy(arrangement.spacedBy(spacing.dp), verticalAlignment)
    }

    /** String concatenation: a + b through a StringBuilder */
    fun concatTwo(a: String, b: String): String = StringBuilder(a).append(b).toString()

    /** String concatenation: a + b + c (3 args) */
    fun concatThree(a: String, b: String, c: String): String = a + b + c

    /** String concatenation: a + b + c + d + e (5 args) */
    fun concatFive(a: String, b: String, c: String, d: String, e: String): String =
        StringBuilder(a).append(b).append(c).append(d).append(e).toString()

    /** StringBuilder() followed by append(initialValue) */
    fun newStringBuilderOf(initialValue: String): StringBuilder =
        StringBuilder().append(initialValue)

    /** Throws if [value] is a failure, then returns a new empty ArrayList. */
    fun <T> newArrayListChecked(value: Result<T>): ArrayList<T> {
        // getOrThrow rethrows a failure's exception. On success the value is dropped, and the
        // returned list is always new and empty.
        value.getOrThrow()
        return arrayListOf()
    }

    /** reflectiveCurveToRelative + close → returns the builder's accumulated nodes. */
    fun PathBuilder.reflectiveCurveNodes(
        x1: Float, y1: Float, x2: Float, y2: Float
    ): List<PathNode> {
        // nodes holds every command added to this builder so far, not only the curve and close
        // added here.
        reflectiveCurveToRelative(x1, y1, x2, y2)
        close()
        return nodes
    }

    /** canvas.restore() + drawContext.size = size */
    fun DrawContext.restoreCanvasAndSetSize(size: Size) {
        // restore pops the canvas's last saved state, so it expects a matching earlier save; the
        // size is assigned after the restore.
        canvas.restore()
        this.size = size
    }

    /** horizontalLineToRelative + verticalLineTo + horizontalLineTo */
    fun PathBuilder.horizontalVerticalHorizontal(x1: Float, y1: Float, x2: Float) {
        horizontalLineToRelative(x1)
        // verticalLineTo is absolute, so after the relative horizontal step the pen moves to y =
        // y1 at the new x.
        verticalLineTo(y1)
        horizontalLineTo(x2)
    }

    /** horizontalLineTo + lineToRelative + horizontalLineToRelative */
    fun PathBuilder.horizontalCurveHorizontal(hx: Float, cx: Float, cy: Float, hrx: Float) {
        horizontalLineTo(hx)
        lineToRelative(cx, cy)
        horizontalLineToRelative(hrx)
    }

    /** moveTo + horizontalLineToRelative + lineToRelative */
    fun relativeLinePath(startX: Float, startY: Float, hrx: Float, cx: Float, cy: Float) =
        PathBuilder().apply {
            moveTo(startX, startY)
            horizontalLineToRelative(hrx)
            lineToRelative(cx, cy)
        }

    /** verticalLineTo + horizontalLineTo + verticalLineTo */
    fun PathBuilder.verticalHorizontalVertical(vy: Float, hx: Float, vy2: Float) {
        verticalLineTo(vy)
        horizontalLineTo(hx)
        verticalLineTo(vy2)
    }

    /** verticalLineToRelative + lineTo + horizontalLineToRelative */
    fun PathBuilder.verticalCurveHorizontal(vry: Float, cx: Float, cy: Float, hrx: Float) {
        verticalLineToRelative(vry)
        lineTo(cx, cy)
        horizontalLineToRelative(hrx)
    }

    /** lineTo + close + moveTo */
    fun PathBuilder.lineCloseAndMove(lx: Float, ly: Float, mx: Float, my: Float) {
        // The moveTo after close sets where the next subpath begins without drawing a connecting
        // line.
        lineTo(lx, ly)
        close()
        moveTo(mx, my)
    }

    /** verticalLineTo + horizontalLineTo + verticalLineTo + horizontalLineToRelative */
    fun PathBuilder.verticalZigzag(v1: Float, h1: Float, v2: Float, hrx: Float) {
        verticalLineTo(v1)
        horizontalLineTo(h1)
        verticalLineTo(v2)
        horizontalLineToRelative(hrx)
    }

    /** horizontalLineToRelative + lineTo + horizontalLineToRelative */
    fun PathBuilder.horizontalRelCurveHorizontal(hrx1: Float, cx: Float, cy: Float, hrx2: Float) {
        horizontalLineToRelative(hrx1)
        lineTo(cx, cy)
        horizontalLineToRelative(hrx2)
    }

    /** horizontalLineTo + verticalLineTo + horizontalLineToRelative + verticalLineTo + close */
    fun PathBuilder.horizontalVerticalRectangle(hx: Float, vy: Float, hrx: Float, vy2: Float) {
        // Only the third step is relative, so the pen's x after it is hx + hrx. close then draws
        // the edge back to the subpath start.
        horizontalLineTo(hx)
        verticalLineTo(vy)
        horizontalLineToRelative(hrx)
        verticalLineTo(vy2)
        close()
    }

    /** moveTo + lineTo + verticalLineToRelative */
    fun linePathVertical(startX: Float, startY: Float, lx: Float, ly: Float, vry: Float) =
        PathBuilder().apply {
            moveTo(startX, startY)
            lineTo(lx, ly)
            // The vertical step is relative, so the path ends at (lx, ly + vry).
            verticalLineToRelative(vry)
        }

    /** verticalLineToRelative + lineToRelative + close */
    fun PathBuilder.verticalRelLineClose(vry: Float, lx: Float, ly: Float) {
        verticalLineToRelative(vry)
        lineToRelative(lx, ly)
        close()
    }

    /** verticalLineTo + horizontalLineToRelative + lineToRelative */
    fun PathBuilder.verticalHorizontalCurve(vy: Float, hrx: Float, cx: Float, cy: Float) {
        verticalLineTo(vy)
        horizontalLineToRelative(hrx)
        lineToRelative(cx, cy)
    }

    /** horizontalLineToRelative + lineToRelative + close */
    fun PathBuilder.horizontalRelLineClose(hrx: Float, lx: Float, ly: Float) {
        horizontalLineToRelative(hrx)
        lineToRelative(lx, ly)
        close()
    }

    /** lineToRelative + verticalLineTo + horizontalLineTo */
    fun PathBuilder.lineRelVerticalHorizontal(lx: Float, ly: Float, vy: Float, hx: Float) {
        lineToRelative(lx, ly)
        verticalLineTo(vy)
        horizontalLineTo(hx)
    }

    /** verticalLineTo + close + moveTo + verticalLineTo */
    fun PathBuilder.verticalCloseMoveVertical(vy1: Float, mx: Float, my: Float, vy2: Float) {
        // close joins (current x, vy1) back to the subpath start, and the new subpath then begins
        // at (mx, my).
        verticalLineTo(vy1)
        close()
        moveTo(mx, my)
        verticalLineTo(vy2)
    }

    /** verticalLineToRelative + lineToRelative + verticalLineTo + close */
    fun PathBuilder.verticalLineCurveClose(vry: Float, lx: Float, ly: Float, vy: Float) {
        verticalLineToRelative(vry)
        lineToRelative(lx, ly)
        verticalLineTo(vy)
        close()
    }

    /** close + moveTo + verticalLineTo + horizontalLineTo */
    fun PathBuilder.closeMoveVerticalHorizontal(mx: Float, my: Float, vy: Float, hx: Float) {
        close()
        moveTo(mx, my)
        verticalLineTo(vy)
        horizontalLineTo(hx)
    }
}
