/*
 * Builds the continue button's label as a RowScope lambda that the button composes inside its row;
 * enabledState is read each time the lambda runs, so the label follows that state's changes.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Label of the ad gate's continue button: a spinner while the ad loads, else a play icon. */
fun AdGateButtonContent(
    enabled: Boolean,
    enabledState: State<Boolean>,
): @Composable RowScope.() -> Unit = {
    if (enabledState.value) {
        // While enabledState holds true, this 22dp spinner replaces the play icon.
        CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        // A false enabled only dims the icon to half alpha; it does not change which branch is
        // shown.
        Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = if (enabled) Color.White else Color.White.copy(alpha = 0.5f))
    }
}
