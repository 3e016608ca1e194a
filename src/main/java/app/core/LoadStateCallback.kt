/*
 * Acts as a single function object whose effect is picked by kind, and each kind writes one or two
 * Compose states. Kind 0 builds a styled PlayerView from a Context and stores it in the second
 * state. The other kinds take a String, FocusState or List and update a value or a flag pair.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.core.content.res.ResourcesCompat
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView

import norrarix.ott.R

class LoadStateCallback(
    private val firstState: MutableState<Any?>,
    private val secondState: MutableState<Any?>,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            // The first state must hold a ScaleMode, or the cast throws.
            0 -> {
                val context = input as Context
                val pv = (LayoutInflater.from(context).inflate(R.layout.player_view_surface, null) as PlayerView).apply {
                    resizeMode = (firstState.value as ScaleMode).resizeMode
                    subtitleView?.setApplyEmbeddedStyles(false)
                    // Text size is a fraction of the view's height: 0.075 gives about 81 px on a
                    // 1080 px view.
                    subtitleView?.setFractionalTextSize(0.075f)
                    subtitleView?.setStyle(CaptionStyleCompat(android.graphics.Color.WHITE, android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, android.graphics.Color.BLACK, ResourcesCompat.getFont(context, R.font.screen)))
                }
                secondState.value = pv
                pv
            }
            1 -> {
                firstState.value = false
                secondState.value = input as String
                Unit
            }
            // Losing focus also clears the second flag; gaining focus leaves it unchanged.
            2 -> {
                val f = input as FocusState
                firstState.value = f.isFocused
                if (!f.isFocused) {
                    secondState.value = false
                }
                Unit
            }
            3 -> {
                firstState.value = input as List<*>
                secondState.value = false
                Unit
            }
            4 -> {
                firstState.value = input as String
                secondState.value = false
                Unit
            }
            else -> {
                firstState.value = false
                secondState.value = input as String
                Unit
            }
        }
    }
}
