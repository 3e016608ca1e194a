/*
 * Shows the given column content with 24 dp padding while visible is true; otherwise it shows only
 * an empty Box with the same padding.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun OverlayDialogContent(content: @Composable ColumnScope.() -> Unit, visible: MutableState<Boolean>) {
    if (visible.value) {
        Column(modifier = Modifier.padding(24.dp)) {
            content()
        }
    } else {
        // The hidden branch still emits a padded node, so the caller's layout always holds one
        // child.
        Box(modifier = Modifier.padding(24.dp))
    }
}
