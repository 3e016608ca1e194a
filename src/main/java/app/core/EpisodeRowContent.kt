/*
 * Draws one episode as a horizontal row of a tinted square badge with the episode number, the
 * episode name and a play icon, all centered vertically. The class holds only the episode and is
 * called as a composable through invoke, so its output depends only on that episode and the shared
 * accent color.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import norrarix.ott.domain.model.AnimeEpisode

/** Row content of an episode: number badge, name and play icon. */
class EpisodeRowContent(val episode: AnimeEpisode) {
    @Composable
    operator fun invoke() {
        // Padding comes before fillMaxWidth, so the row spans the full width with 16 dp of inset
        // on each side, and spacedBy leaves 12 dp between the three children.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 14.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Clip comes before background, so the accent fill at 20% alpha takes the 8 dp rounded
            // shape.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(ThemeColors.accent.copy(alpha = 0.2f))
            ) {
                Text(
                    episode.episodeNumber.toString(),
                    color = ThemeColors.accent,
                    fontWeight = FontWeight.Bold
                )
            }
            // Weight 1 gives the name all the width left over after the 36 dp badge and the icon,
            // which keeps the icon at the right edge.
            Text(
                episode.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge
            )
            // A null content description leaves the icon out of accessibility announcements.
            Icon(Icons.Filled.PlayArrow, null, tint = ThemeColors.accent)
        }
    }
}
