/*
 * Serves as either a graphics-layer block (kind 0) or a focus-change listener (any other kind).
 * Kind 0 sets alpha to 0.35 when dimmed and 1 otherwise, and takes scaleY from a State value
 * through LayerScaleHelper. Other kinds call target with false when focus is lost while dimmed.
 * Gaining focus, or losing it while not dimmed, does nothing.
 */
package app.core

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.GraphicsLayerScope

class FieldKeyEventHandler(
    private val kind: Int,
    private val target: Any,
    private val dimmed: Boolean
) : (Any) -> Unit {
    override fun invoke(scope: Any) {
        when (kind) {
            0 -> {
                scope as GraphicsLayerScope
                scope.alpha = if (dimmed) 0.35f else 1f
                val scaleState = target as State<*>
                val scaleValue = scaleState.value as Number
                scope.scaleY = (LayerScaleHelper.applyScale(scaleValue, scope, scaleState) as Number).toFloat()
            }

            else -> {
                val state = scope as FocusState
                if (!state.isFocused) {
                    if (dimmed) {
                        val value = false
                        (target as (Boolean) -> Unit).invoke(value)
                    } else Unit
                }
            }
        }
    }
}
