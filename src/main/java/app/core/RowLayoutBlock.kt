/*
 * Returns a placement block that centres three children vertically: start at the left edge, middle
 * after start plus spacing, end flush against maxWidth.
 */
package app.core

import androidx.compose.ui.layout.Placeable

private fun RowLayoutBlock(
    start: Placeable,
    end: Placeable?,
    middle: Placeable?,
    spacing: Int,
    maxWidth: Int,
    maxHeight: Int
) = fun Placeable.PlacementScope.() {
    start.place(0, (maxHeight - start.height) / 2)
    middle?.place(
        start.width + spacing,
        (maxHeight - middle.height) / 2
    )
    end?.place(
        maxWidth - end.width,
        (maxHeight - end.height) / 2
    )
}
