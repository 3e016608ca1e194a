/*
 * Renders the bold, accent-coloured heading for the completed section of the downloads list.
 * Content is an extension on LazyItemScope, so it can only be called inside a lazy list's item
 * block.
 */
package app.core

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object CompletedSectionHeader {
    @Composable
    internal fun LazyItemScope.Content() {
        // Only vertical padding is added; the horizontal spacing is left to the enclosing list.
        Text(
            text       = stringResource(id = norrarix.ott.R.string.downloads_section_completed),
            style      = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color      = ThemeColors.accent,
            modifier   = Modifier.padding(vertical = 8.dp, horizontal = 0.dp),
        )
    }
}
