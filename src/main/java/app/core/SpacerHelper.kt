package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

/** Small shared helpers: horizontal spacers for rows, spaced arrangements, URL joins and scale. */
object SpacerHelper {
    /** Spacer(modifier.width(width.dp)) */
    @Composable
    fun spacer(width: Int, modifier: Modifier) = Spacer(modifier.width(width.dp))

    @Composable
    fun spacer(width: Float, modifier: Modifier) = Spacer(modifier.width(width.dp))

    @Composable
    fun space(width: Int, modifier: Modifier) = Spacer(modifier.width(width.dp))

    @Composable
    fun HorizontalSpacer(width: Int, modifier: Modifier) = Spacer(modifier.width(width.dp))

    @Composable
    fun horizontal(width: Float, modifier: Modifier) = Spacer(modifier.width(width.dp))

    @Composable
    fun spacerWidth(width: Float, modifier: Modifier) = Spacer(modifier.width(width.dp))

    /** Called with the caller's composer and changed flags; the spacer joins that composition. */
    @Composable
    fun horizontalSpace(width: Int, modifier: Modifier, composer: Composer, changed: Int) =
        Spacer(modifier.width(width.dp))

    /** arrangement.spacedBy(spacing.dp) */
    fun spacedBy(spacing: Int, arrangement: Arrangement): Arrangement.HorizontalOrVertical =
        arrangement.spacedBy(spacing.dp)

    /** base + path, for a root-relative path such as "/news". */
    fun join(base: String, path: String): String = StringBuilder(base).append(path).toString()

    fun joinPath(base: String, path: String): String = StringBuilder(base).append(path).toString()

    fun concat(a: String, b: String): String = StringBuilder(a).append(b).toString()

    /** Sets scaleX to the animated value read from [state] and returns it, for scaleY. */
    fun animatedScale(value: Number, scope: GraphicsLayerScope, state: State<*>): Float {
        val scale = value.toFloat()
        scope.scaleX = scale
        return scale
    }
}
