/*
 * Draws a 14 sp white label whose opacity follows a shared flag: full when the flag is set and 60
 * percent when it is not. Reading the flag makes the label recompose when it changes.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class SecondaryActionLabel(val enabledState: MutableState<Boolean>, val text: String) : @Composable (RowScope) -> Unit {
        @Composable
        override fun invoke(p1: RowScope) {
            val color = if (enabledState.value) Color.White else Color.White.copy(alpha = 0.6f)
            Text(text = text, color = color, fontSize = 14.sp)
        }

    }
