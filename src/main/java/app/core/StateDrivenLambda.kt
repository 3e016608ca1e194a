/*
 * Implements many one-argument callbacks in one class: each instance reads state.value at call
 * time and, depending on kind, checks favorite membership, draws, sets a graphics layer's scale or
 * alpha, binds a player to a view, or indexes a list. Because the state is read inside the call
 * rather than at construction, each invocation sees the current value. Every branch casts p1 and
 * the state value without checks, so the argument and state types must match the kind, or a
 * ClassCastException is thrown.
 */
package app.core

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import norrarix.ott.data.local.entity.FavoriteEntity

/**
 * Shared implementation of several lambdas that read a [State]; [kind] selects which one runs.
 */
class StateDrivenLambda(
    val state: State<*>,
    val kind: Int
) : (Any?) -> Any? {
    /**
     * Returns a Boolean for kind 0, a favorite's id for kind 16, and Unit for every other kind.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // Example: with state {"movie_42"} and p1 = 42 the key built is "movie_42", so the
            // result is true; p1 must be an Int.
            0 -> (state.value as Set<String>).contains("movie_${p1 as Int}")
            // Uses DrawScope's default center and radius, so the circle fills the shorter side; a
            // state of 0.5 gives half-transparent red.
            1 -> (p1 as DrawScope).drawCircle(Color.Red.copy(alpha = (state.value as Number).toFloat()))
            // Kinds 2, 3, 9 to 15, 17 to 24, 26 and every unlisted kind run this same scale-only
            // step; 4 and 5 also set the origin.
            2 -> {
                val layerScope = p1 as GraphicsLayerScope
                // The vertical scale comes from SpacerHelper.animatedScale given the state's
                // number, the layer and the state itself; its result must be a Number.
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            3 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            4 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                // A centered origin makes the scale stretch and shrink evenly above and below the
                // layer's middle.
                layerScope.transformOrigin = TransformOrigin(0.5f, 0.5f)
                Unit
            }
            5 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                layerScope.transformOrigin = TransformOrigin(0.5f, 0.5f)
                Unit
            }
            6 -> {
                val view = p1 as PlayerView
                // A null state value leaves the view with no player attached.
                view.player = state.value as ExoPlayer?
                view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                // requestLayout makes the view measure again under the new resize mode; this kind
                // zooms to fill the view and crops the overflow.
                view.requestLayout()
                Unit
            }
            7 -> {
                val layerScope = p1 as GraphicsLayerScope
                // The state is used as opacity directly: 0 hides the layer and 1 shows it fully.
                layerScope.alpha = (state.value as Number).toFloat()
                Unit
            }
            8 -> {
                val view = p1 as PlayerView
                view.player = state.value as ExoPlayer?
                view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                // Same binding as kind 6, but the video is fitted inside the view, leaving bars
                // instead of cropping.
                view.requestLayout()
                Unit
            }
            9 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            10 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            11 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            12 -> {
                val layerScope = p1 as GraphicsLayerScope
                // Like the other scale-only kinds, any change to the state value is picked up on
                // the next layer update because it is read here.
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            13 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            14 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            15 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            // Returns the id of the favorite at index p1; an index outside the list throws
            // IndexOutOfBoundsException.
            16 -> (state.value as List<FavoriteEntity>)[p1 as Int].id
            17 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            18 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            19 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            20 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            21 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            22 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            23 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            24 -> {
                val layerScope = p1 as GraphicsLayerScope
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            25 -> {
                with(p1 as DrawScope) {
                    // A faint band at 15% alpha covers the whole area first, then a full-strength
                    // band 40% of the width is drawn over it.
                    drawRect(ThemeColors.overlay.copy(alpha = 0.15f))
                    val highlightWidth = size.width * 0.4f
                    // The state is a fraction of the width: at 0.5 on a 200 px area the band
                    // starts at x = 100 and spans 80 px, so values above 0.6 push part of it past
                    // the right edge.
                    val offset = (state.value as Number).toFloat() * size.width
                    drawRect(
                        color = ThemeColors.overlay,
                        topLeft = Offset(offset, 0f),
                        size = Size(highlightWidth, size.height)
                    )
                }
                Unit
            }
            26 -> {
                val layerScope = p1 as GraphicsLayerScope
                // Kind 26 runs the same scale-only step as kind 2.
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
            else -> {
                val layerScope = p1 as GraphicsLayerScope
                // Any kind not matched above, negatives included, falls back to the scale-only
                // step.
                layerScope.scaleY = (SpacerHelper.animatedScale(state.value as Number, layerScope, state) as Number).toFloat()
                Unit
            }
        }
    }
}
