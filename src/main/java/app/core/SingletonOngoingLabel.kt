/*
 * Shows a bold heading from the downloads_section_ongoing string as a lazy-list item, in the small
 * title style and the theme's title colour. The object holds no state.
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
import norrarix.ott.R

object SingletonOngoingLabel {
    @Composable
        fun LazyItemScope.Content() {
            // Padding is vertical only, 8 dp above and below. Horizontal spacing is left to the
            // enclosing list.
            Text(
                text = stringResource(R.string.downloads_section_ongoing),
                style = MaterialTheme.typography.titleSmall,
                color = ThemeColors.titleColor,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp)
            )
        }
}
