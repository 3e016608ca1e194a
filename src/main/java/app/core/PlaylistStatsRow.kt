/*
 * Emits two StatChip items into a flow row: the playlist's package count with a Layers icon and
 * its live channel count with a LiveTv icon. Each count is followed by a localized label, and the
 * tv flag is passed to both chips unchanged.
 */
package app.core

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import norrarix.ott.R
import norrarix.ott.data.catalog.user.UserPlaylist

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowRowScope.PlaylistStatsRow(
    playlist: UserPlaylist,
    tv: Boolean
) {
    val filled = Icons.Filled
    StatChip(filled.Layers, "${playlist.packages} ${stringResource(R.string.xt_stat_packages)}", tv)
    StatChip(filled.LiveTv, "${playlist.liveChannels} ${stringResource(R.string.xt_stat_channels)}", tv)
}
