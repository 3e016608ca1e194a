/*
 * Renders a downloads screen. Entries from the view model are split by their state string:
 * unfinished ones get progress, speed and pause/resume/cancel controls, and completed ones get
 * delete and tap-to-play. Tapping a completed row stores that entity in local state, and the next
 * recomposition swaps the whole list for a full-screen inline player fed by a local link. The
 * player's back action clears the player and that state, which brings the list back. Per-item
 * speeds come from a separate flow keyed by download id.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import norrarix.ott.R
import norrarix.ott.data.local.entity.DownloadEntity
import norrarix.ott.presentation.details.InlinePlayerViewModel
import norrarix.ott.presentation.downloads.DownloadsViewModel

/**
 * One card per finished download. The whole surface is clickable and starts playback through
 * onClick, while the Delete button has its own callback.
 */
@Composable
fun CompletedDownloadRow(
    entity: DownloadEntity,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    val shape = RoundedCornerShape(14.dp)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clickable(onClick = onClick),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(
            modifier = Modifier
                .padding(14.dp)
                .fillMaxWidth()
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
            ) {
                Text(text = entity.title, style = MaterialTheme.typography.titleMedium, maxLines = 1)
                // The raw episodeId is shown as a secondary line, and nothing extra is drawn when
                // it is null.
                entity.episodeId?.let { sub ->
                    Spacer(Modifier.height(4.dp))
                    Text(text = sub, style = MaterialTheme.typography.bodySmall, color = Color.Gray, maxLines = 1)
                }
            }
            TextButton(onClick = onDelete) { Text("Delete") }
        }
    }
}

@Composable
fun DownloadsScreen(
    navController: NavController,
    model: DownloadsViewModel = hiltViewModel()
) {
    // Both flows are collected as Compose state, so any new emission recomposes the screen; speeds
    // is read as a map from download id to a speed value.
    val items by model.downloads.collectAsState()
    val speeds by model.speeds.collectAsState()
    val playerViewModel: InlinePlayerViewModel = hiltViewModel()
    // Holds the download chosen for playback. While it is non-null, the screen shows the player
    // instead of the list; plain remember keeps it across recompositions only.
    val inlinePlayer = remember { mutableStateOf<DownloadEntity?>(null) }
    // Only the exact, case-sensitive string "COMPLETED" counts as finished, so every other state,
    // including unknown ones, lands in the ongoing section.
    val play = items.filter { it.state != "COMPLETED" }
    val completed = items.filter { it.state == "COMPLETED" }
    val player = inlinePlayer.value
    if (player != null) {
        // The local link is built again only when the id, file path or subtitle path of the chosen
        // download changes, not on every recomposition.
        val localUrl = remember(player.id, player.filePath, player.subtitlePath) {
            model.buildLocalLink(player)
        }
        // Season and episode numbers are read from ids like "S01E02"
        val seasonEpisode = remember(player.episodeId) {
            // find matches anywhere in the id and ignores case. For "S01E02" the groups are "01"
            // and "02", giving season 1 and episode 2, and "show-s3e10" gives 3 and 10. A null id
            // or an id with no match leaves both numbers null.
            player.episodeId?.let { Regex("S(\\d+)E(\\d+)", RegexOption.IGNORE_CASE).find(it) }
        }
        // toIntOrNull turns digit runs too long for an Int into null instead of throwing.
        val seasonNumber = seasonEpisode?.groupValues?.get(1)?.toIntOrNull()
        val episodeNumber = seasonEpisode?.groupValues?.get(2)?.toIntOrNull()
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
            InlineVideoPlayer(
                viewModel = playerViewModel,
                videoUrl = localUrl,
                mediaId = player.mediaId,
                mediaType = player.mediaType,
                isVisible = true,
                onBack = remember(playerViewModel) {
                    {
                        // Releases the player through the view model first; then clearing the
                        // selection recomposes back to the list.
                        playerViewModel.clearPlayer()
                        inlinePlayer.value = null
                    }
                },
                modifier = Modifier.fillMaxSize(),
                title = player.title,
                episodeId = player.episodeId,
                episodeSeasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                posterPath = player.posterPath
            )
        }
        // The early return keeps the header and list out of composition while the player fills the
        // screen.
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keyed on navController so the IconButton gets the same lambda instance across
            // recompositions.
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            IconButton(
                onClick = onBack
            ) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
            Text(
                text = stringResource(id = R.string.downloads_title),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
        }

        // The empty message appears only when there are no downloads at all. Otherwise each
        // section below is emitted only if it has entries.
        if (items.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = stringResource(id = R.string.downloads_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                if (play.isNotEmpty()) {
                    // "Play" heads the section of unfinished downloads.
                    item { Text(text = "Play", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp)) }
                    // Item keys are download ids, and LazyColumn requires them to be unique within
                    // the list.
                    items(play, key = { it.id }) { entity ->
                        val onPause = remember(entity) { { model.pause(entity) } }
                        val onResume = remember(entity) { { model.resume(entity) } }
                        val onCancel = remember(entity) { { model.cancel(entity) } }
                        // This is null when the map has no entry for this id, and then
                        // OngoingDownloadRow draws no speed line.
                        val speedMbps = speeds[entity.id]
                        OngoingDownloadRow(
                            entity = entity,
                            speedMbps = speedMbps,
                            onPause = onPause,
                            onResume = onResume,
                            onCancel = onCancel
                        )
                    }
                }
                if (completed.isNotEmpty()) {
                    item { Spacer(modifier = Modifier.height(12.dp)) }
                    item { Text(text = "Completed Downloads", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp)) }
                    items(completed, key = { it.id }) { entity ->
                        val onEntityClick = remember(entity) { { inlinePlayer.value = entity } }
                        val onDelete = remember(entity) { { model.delete(entity) } }
                        CompletedDownloadRow(entity = entity, onClick = onEntityClick, onDelete = onDelete)
                    }
                }
            }
        }
    }
}

@Composable
fun OngoingDownloadRow(
    entity: DownloadEntity,
    speedMbps: Double?,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onCancel: () -> Unit
) {
    // The fraction is downloaded over total bytes, for example 25 of 100 gives 0.25. A total of
    // zero or less gives 0 and avoids a division by zero when the size is not yet known.
    val progressFraction = if (entity.totalBytes > 0) {
        entity.downloadedBytes.toFloat() / entity.totalBytes.toFloat()
    } else {
        0f
    }
    val shape = RoundedCornerShape(18.dp)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = entity.title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    entity.episodeId?.let { subtitle ->
                        Text(
                            text = subtitle,
                            style = MaterialTheme.typography.bodySmall.copy(color = Color.Gray),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // Pause and Resume are both always shown, whatever the entity's state.
                TextButton(onClick = onPause) { Text("Pause") }
                TextButton(onClick = onResume) { Text("Resume") }
                TextButton(onClick = onCancel) { Text(stringResource(id = R.string.downloads_cancel)) }
            }
            // This uses the overload that takes a fixed Float progress.
            LinearProgressIndicator(
                progress = progressFraction,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                trackColor = MaterialTheme.colorScheme.surface
            )
            speedMbps?.let { value ->
                val speedDigits = if (value >= 10) 0 else 1
                val speedText = stringResource(id = R.string.downloads_speed, String.format("%.${speedDigits}f", value))
                Text(text = speedText, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            }
        }
    }
}
