/*
 * Draws a full-width rounded button, padded above the navigation bar, that grows slightly and
 * swaps its colors while focused. A local focus flag drives both the animated scale and the color
 * choice. Releasing Enter or the center key on a remote invokes the same callback as a click.
 */
package app.core

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

@Composable
fun ProfileStepContent(
    onClick: () -> Unit
) {
    // Set only by onFocusChanged; recomposition reads it for the scale and the colors.
    var isFocused by remember { mutableStateOf(false) }
    // Animates between 1.0 and 1.05. A focused 54 dp button therefore draws about 56.7 dp tall
    // without changing its layout size.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.05f else 1f,
        label = "open_scale"
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp)
            .padding(top = 12.dp, bottom = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .scale(scale)
                .focusable()
                .onFocusChanged { isFocused = it.isFocused }
                // Confirm keys on a remote trigger the click
                .onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyUp &&
                        (event.key == Key.Enter || event.key == Key.DirectionCenter)
                    ) {
                        // Handling only KeyUp fires once per press, even when KeyDown repeats.
                        // Returning true marks the event as consumed.
                        onClick()
                        true
                    } else {
                        // Other keys and KeyDown events pass through unconsumed, so they stay
                        // available for focus navigation.
                        false
                    }
                },
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isFocused) Color.White else ThemeColors.primary,
                contentColor = if (isFocused) ThemeColors.primary else Color.White
            )
        ) { ComposableLambdas.nextButtonContent(this) }
    }
}
