/*
 * Lays out a start slot at the left, an optional center slot centered over the full width and an
 * optional end slot at the right, all centered vertically. The center is measured unconstrained
 * first. Its width plus an 8dp gap is removed from the row width, and start and end share what is
 * left.
 */
package app.core

import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.max

/**
 * Measures three slots (start, center, end) as one flexible row, keeping a minimum width for the start slot.
 */
object ThreeSlotRowMeasurePolicy : MultiContentMeasurePolicy {
    override fun MeasureScope.measure(measurables: List<List<Measurable>>, constraints: Constraints): MeasureResult {
        val start = measurables[0]
        val center = measurables[1]
        val end = measurables[2]
        val gap = 8.dp.roundToPx()
        val endGap = 12.dp.roundToPx()
        val maxWidth = constraints.maxWidth

        val centerPlaceable = center.firstOrNull()?.measure(Constraints())
        val remainingWidth = (maxWidth - (centerPlaceable?.width?.plus(gap) ?: 0)).coerceAtLeast(0)
        // The start slot must contain a measurable, because first() throws when it is empty.
        val startMeasurable = start.first()
        val endMeasurable = end.firstOrNull()
        val desiredStartWidth = startMeasurable.maxIntrinsicWidth(Int.MAX_VALUE)
        val desiredEndWidth = endMeasurable?.maxIntrinsicWidth(Int.MAX_VALUE)?.plus(endGap) ?: 0

        // When both do not fit, start keeps at least min(desired, 80dp) and otherwise takes what
        // end leaves. Example at 1px per dp: remaining 200, start wants 150, end wants 100+12.
        // Start gets max(80, 88) = 88 and end gets 200-88-12 = 100.
        val startMaxWidth = if (desiredStartWidth + desiredEndWidth > remainingWidth) {
            val minimumStartWidth = minOf(desiredStartWidth, 80.dp.roundToPx())
            val priorityWidth = max(minimumStartWidth, remainingWidth - desiredEndWidth)
            priorityWidth.coerceAtMost(remainingWidth)
        } else {
            desiredStartWidth
        }

        val startPlaceable = startMeasurable.measure(Constraints(maxWidth = startMaxWidth))
        // End is measured after start, so it gets only the width that start actually used, minus
        // its gap.
        val endPlaceable = endMeasurable?.measure(
            Constraints(maxWidth = (remainingWidth - startPlaceable.width - endGap).coerceAtLeast(0)),
        )

        val height = maxOf(startPlaceable.height, centerPlaceable?.height ?: 0, endPlaceable?.height ?: 0)
        return layout(maxWidth, height) {
            startPlaceable.place(0, (height - startPlaceable.height) / 2)
            centerPlaceable?.let { it.place((maxWidth - it.width) / 2, (height - it.height) / 2) }
            endPlaceable?.let { it.place(maxWidth - it.width, (height - it.height) / 2) }
        }
    }
}
