/*
 * Draws a full-width "next" button with padding and calls onNext when the button is clicked, or
 * through the key handler built by EnterKeyHandler6. One remembered boolean records whether the
 * button has focus; StateSetter writes it on focus changes, and reading it drives both the
 * animated scale and the swapped white/accent colors.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp

@Composable
fun LanguageStepContent(onNext: () -> Unit) {
    // The MutableState object itself is kept because StateSetter must write into it, while the
    // delegate on the next line only reads it.
    val isFocusedNextState = remember { mutableStateOf(false) }
    val isFocusedNext by isFocusedNextState
    
    // Animates between 1f and 1.05f, so a focused button draws 5% larger, and eases back when
    // focus leaves.
    val scaleNext by animateFloatAsState(
        targetValue = if (isFocusedNext) 1.05f else 1f,
        label = "next_scale"
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp)
            .padding(top = 12.dp, bottom = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The key handler is remembered with onNext as its key, so a new callback replaces it
        // instead of leaving a stale one; StateSetter has no key because its state object never
        // changes.
        Button(
            onClick = onNext,
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .scale(scaleNext)
                .focusable()
                .onFocusChanged(remember { StateSetter(16, isFocusedNextState) })
                .onKeyEvent(remember(onNext) { EnterKeyHandler6(onNext) }),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isFocusedNext) Color.White else ThemeColors.accent,
                contentColor = if (isFocusedNext) ThemeColors.accent else Color.White
            ),
            content = ComposableLambdas.nextButtonContent
        )
    }
}
