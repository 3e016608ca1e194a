package app.core

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.constrain

class AspectRatioNode(
    var aspectWidth: Int,
    var aspectHeight: Int,
) : Modifier.Node(), LayoutModifierNode {

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        val target = constraints.constrain(IntSize(aspectWidth, aspectHeight))
        val width: Int
        val height: Int
        // Derive the unbounded dimension from the bounded one using the aspect ratio.
        when {
            constraints.maxHeight == Constraints.Infinity &&
                constraints.maxWidth != Constraints.Infinity -> {
                width = target.width
                height = target.width * aspectHeight / aspectWidth
            }
            constraints.maxWidth == Constraints.Infinity &&
                constraints.maxHeight != Constraints.Infinity -> {
                width = target.height * aspectWidth / aspectHeight
                height = target.height
            }
            else -> {
                width = target.width
                height = target.height
            }
        }
        val placeable = measurable.measure(
            Constraints(width, width, height, height),
        )
        return layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }
}
