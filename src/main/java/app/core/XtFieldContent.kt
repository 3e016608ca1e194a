/*
 * Renders a row with an optional text button followed by optional extra content. Clicking the
 * button passes its own label back to onClick.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class XtFieldContent(
    val label: String,
    val onClick: (String) -> Unit,
    val content: (@Composable () -> Unit)?,
)

@Composable
operator fun XtFieldContent.invoke() {
    val label = label
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // With an empty label the button is left out, but the content still shows.
        if (label.isNotEmpty()) {
            // Keyed on onClick and label, so recomposition reuses the handler until either changes.
            TextButton(onClick = remember(onClick, label) { { onClick(label) } }) { Text(label) }
        }
        // The content, when present, is drawn after the button in the same start-aligned,
        // vertically centered row.
        content?.invoke()
    }
}
