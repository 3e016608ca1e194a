/*
 * Wraps content in a full-width dialog that Back can close and that plays its content's enter
 * animation each time it opens.
 */
package app.core

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun TvOverlayDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Becomes true once the dialog is shown so the content can animate in.
    val visible = remember { mutableStateOf(false) }
    // Runs once after the first frame, so visible goes from false to true and AnimatedVisibility
    // animates the content in instead of showing it at once.
    LaunchedEffect(Unit) {
        visible.value = true
    }
    // Touches outside do not dismiss, and the platform default width is off so the content sets
    // its own size.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        AnimatedVisibility(visible = visible.value, modifier = modifier) {
            content()
        }
    }
}
