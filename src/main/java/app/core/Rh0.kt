/*
 * Lays out one row of a user-playlist list: an icon tile, then a weighted column of text, then an
 * optional play icon. Focus and highlight state drive the colours and alphas throughout, and focus
 * wins when both are set. The column holds a title row with optional badge and expiry slots, then
 * a single-line title and host caption. A wrapping details row follows only when the playlist has
 * live channels.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.data.catalog.user.UserPlaylist

/** Row for a user playlist: icon tile, title line, host line and, if it has live channels, a details row. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PlaylistRowContent(
    icon: ImageVector,
    highlighted: Boolean,
    playlist: UserPlaylist,
    title: String,
    focused: Boolean,
) {
    Row(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tint precedence is focused, then highlighted, then the default description colour, so a
        // focused highlighted row gets white.
        val iconTint =
            when {
                focused -> Color.White
                highlighted -> ThemeColors.accent
                else -> TvXtreamComponents.descriptionColor
            }
        // The tile background brightens from 6% to 18% white alpha when the row has focus.
        val tileBg = Color.White.copy(alpha = if (focused) 0.18f else 0.06f)
        TvXtreamComponents.iconTile(icon = icon, iconTint = iconTint, bg = tileBg)
        SpacerHelper.horizontal(14f, Modifier)
        // A weight of 1 lets the text column take all the width the tile and the optional play
        // icon leave over.
        Column(modifier = Modifier.weight(1f)) {
            // The badge and trailing slots are passed as null instead of empty lambdas when they
            // do not apply; expiry shows only for a positive expiresAt.
            TvXtreamComponents.titleRow(
                name = { PlaylistName(playlist) },
                badge = if (highlighted) { { HighlightBadge() } } else null,
                trailing = if (playlist.expiresAt > 0) { { PlaylistExpiry(playlist, focused) } } else null,
            )
            // Host part of the URL, falling back to the whole URL when it is blank.
            val host =
                playlist.url
                    .substringAfter("://")
                    .substringBefore('/')
                    .substringBefore('?')
            // When the URL has no "://", substringAfter returns it unchanged, so "host/path" still
            // yields "host". A URL beginning with "://" yields a blank host and shows the whole
            // URL.
            Text(
                text = "$title  •  ${host.ifBlank { playlist.url }}",
                color = Color.White.copy(alpha = if (focused) 0.85f else 0.55f),
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Without live channels the spacer and the details row are both skipped, so the row is
            // shorter.
            if (playlist.liveChannels > 0) {
                Spacer(Modifier.height(6.dp))
                // FlowRow wraps the details onto extra lines, with 4 dp between lines, when they
                // do not fit across the width.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    PlaylistDetails(playlist, focused)
                }
            }
        }
        // The play icon appears only on a focused row that is not highlighted.
        if (focused && !highlighted) {
            SpacerHelper.horizontal(10f, Modifier)
            Icon(
                imageVector = Icons.Filled.PlayCircle,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(28.dp),
            )
        }
    }
}
