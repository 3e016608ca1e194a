/*
 * Shows a 48 dp circular button on a black background at 60% opacity, with the icon from
 * ButtonIcons.closeIcon, whose click runs a ResetAction built over the three held states.
 */
package app.core

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** AnimatedVisibility content of the inline video player: a round, translucent icon button. */
class AnimatedCloseButtonContent(
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>
) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // remember keeps one ResetAction for this composition position, so recomposition reuses
        // the same click handler, built from the states passed on first composition.
        val closeAction = remember { ResetAction(firstState, secondState, thirdState, 0) }
        // The clip comes before the background, so the dark fill is cut to the circle instead of
        // filling the square bounds.
        IconButton(
            onClick = closeAction,
            modifier = Modifier
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.6f))
                .size(48.dp),
            content = ButtonIcons.closeIcon
        )
    }
}
