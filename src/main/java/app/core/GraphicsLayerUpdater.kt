/*
 * Applies a fixed vertical offset, one scale to both axes and an alpha to a graphics layer scope
 * each time it is invoked.
 */
package app.core

import androidx.compose.ui.graphics.GraphicsLayerScope

class GraphicsLayerUpdater(private val translationY: Float, private val scale: Float, private val alpha: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.translationY = this.translationY
        scope.scaleX = this.scale
        scope.scaleY = this.scale
        scope.alpha = this.alpha
    }
}
