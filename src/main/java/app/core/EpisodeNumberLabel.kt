/*
 * Shows an episode number as bold, centred label text. A selected episode is dimmed to 40% alpha
 * of the onSurface colour, while an unselected one uses that colour at full strength.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

@Composable
fun EpisodeNumberLabel(episodeNumber: Int, selected: Boolean) {
    Box(contentAlignment = Alignment.Center) {
        Text(
            text = episodeNumber.toString(),
            color = if (selected) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f) else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
