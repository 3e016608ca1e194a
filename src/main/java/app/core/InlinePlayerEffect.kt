/*
 * Draws a movie's detail page as one scrolling list whose sections appear only when their data is
 * present, with a quality picker sheet drawn beside the list. The function holds no state of its
 * own. Whether the player shows, whether the picker is open, and which server and quality are
 * chosen all arrive as parameters and leave through the callbacks. bestLink is the one link the
 * player plays; it also enables the play controls and marks the selected quality chip.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import norrarix.ott.R
import norrarix.ott.data.remote.aflaam.ServerGroup
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.presentation.details.InlinePlayerViewModel

/**
 * Body of a movie's detail page: the inline player (or the backdrop with a play button until it
 * is started), title and metadata, the actions (watch, favorite, download, quality), the server
 * families and the qualities of the chosen one, the overview, the cast and similar movies.
 */
@Composable
fun InlinePlayerEffect(
    detail: MovieDetail,
    onFavoriteClick: () -> Unit,
    isFavorite: Boolean,
    serverGroups: List<ServerGroup>,
    canDownload: Boolean,
    onDownloadClick: () -> Unit,
    selectedServerKey: String?,
    onSelectServer: (String?) -> Unit,
    onMovieClick: (Int) -> Unit,
    inlinePlayerViewModel: InlinePlayerViewModel,
    bestLink: VideoLink?,
    links: List<VideoLink>,
    onSelectQuality: (VideoLink?) -> Unit,
    isLoading: Boolean,
    resumePositionMs: Long,
    isPlayerActive: Boolean,
    onPlayerActiveChange: (Boolean) -> Unit,
    showQualityPicker: Boolean,
    onShowQualityPickerChange: (Boolean) -> Unit,
) {
    // The highlighted server family is the caller's pick, else the first group's key, and null
    // when there are no groups. The picker's onSelect compares against it to decide whether a
    // server switch is needed.
    val activeFamily = selectedServerKey ?: serverGroups.firstOrNull()?.familyKey
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            // Both conditions are needed. If bestLink turns null while the player is active, the
            // backdrop comes back although isPlayerActive stays true.
            if (isPlayerActive && bestLink != null) {
                // Back only clears the active flag, so the backdrop returns. year is the first
                // four characters of releaseDate: "2021-05-14" gives "2021", and an empty date
                // gives an empty string.
                InlineVideoPlayer(
                    viewModel = inlinePlayerViewModel,
                    videoUrl = bestLink,
                    mediaId = detail.id,
                    mediaType = "movie",
                    isVisible = true,
                    onBack = { onPlayerActiveChange(false) },
                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                    title = detail.title,
                    posterPath = detail.posterPath,
                    resumePositionMs = resumePositionMs,
                    backdropPath = detail.backdropPath,
                    year = detail.releaseDate.take(4),
                )
            } else {
                // This is the same 16:9 box as the player, so starting or leaving playback does
                // not change the height of this row.
                Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f), contentAlignment = Alignment.Center) {
                    // Uses the backdrop, or the poster when there is no backdrop, at the "w780"
                    // size.
                    AsyncImage(
                        model = ImageUrlBuilder.imageUrl(detail.backdropPath ?: detail.posterPath, "w780"),
                        contentDescription = detail.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // A gradient from transparent at the top to the page background at the bottom
                    // fades the image into the page.
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.verticalGradient(listOf(Color.Transparent, MaterialTheme.colorScheme.background))
                        )
                    )
                    // A link shows the play button. With no link yet, a spinner shows while
                    // loading. With neither, the image stands alone.
                    when {
                        bestLink != null -> IconButton(
                            onClick = { onPlayerActiveChange(true) },
                            modifier = Modifier.size(64.dp).background(Color.Black.copy(alpha = 0.5f), MaterialTheme.shapes.extraLarge),
                        ) {
                            Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.detail_watch_now), tint = Color.White)
                        }
                        isLoading -> CircularProgressIndicator()
                    }
                }
            }
        }

        item {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(detail.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                // The tagline row is skipped when the tagline is null, empty or only whitespace.
                detail.tagline?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A blank releaseDate leaves take(4) blank, so the year chip is skipped.
                    detail.releaseDate.take(4).takeIf { it.isNotBlank() }?.let { MetadataChip(Icons.Default.CalendarToday, it) }
                    // Minutes are split into hours and minutes: 135 gives "2h 15m" and 45 gives
                    // "0h 45m". Null, zero or negative runtimes show no chip.
                    detail.runtime?.takeIf { it > 0 }?.let { MetadataChip(Icons.Default.Schedule, "${it / 60}h ${it % 60}m") }
                    // Shows one decimal in the default locale, so 7.46 gives "7.5". A zero or
                    // negative average hides the chip.
                    if (detail.voteAverage > 0) MetadataChip(Icons.Default.Star, String.format("%.1f", detail.voteAverage))
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Disabled while the player already shows or when there is no link to play. A
                    // click sets the same active flag as the backdrop's play button.
                    Button(onClick = { onPlayerActiveChange(true) }, enabled = bestLink != null && !isPlayerActive) {
                        Icon(Icons.Default.PlayArrow, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.detail_watch_now))
                    }
                    // The icon and its description follow isFavorite; the toggle itself is left to
                    // the caller.
                    IconButton(onClick = onFavoriteClick) {
                        Icon(
                            if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                            contentDescription = stringResource(if (isFavorite) R.string.cd_remove_favorite else R.string.cd_add_favorite),
                        )
                    }
                    IconButton(onClick = onDownloadClick, enabled = canDownload) {
                        Icon(Icons.Default.Download, contentDescription = null)
                    }
                    // Opens the picker only when there are links. The sheet below also requires
                    // non-empty links, so it cannot open empty.
                    IconButton(onClick = { onShowQualityPickerChange(true) }, enabled = links.isNotEmpty()) {
                        Icon(Icons.Default.HighQuality, contentDescription = stringResource(R.string.picker_choose_quality))
                    }
                    if (isLoading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                }
            }
        }

        // Server chips appear only for two or more families; with one there is nothing to choose.
        if (serverGroups.size > 1) {
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips are keyed by familyKey, so each family key must be unique in
                    // serverGroups or the lazy row rejects the duplicate keys.
                    items(serverGroups, key = { it.familyKey }) { group ->
                        FilterChip(
                            selected = group.familyKey == activeFamily,
                            onClick = { onSelectServer(group.familyKey) },
                            label = { Text(group.displayName) },
                        )
                    }
                }
            }
        }
        // Quality chips appear only for two or more links. The selected chip is the one equal to
        // bestLink, and a blank quality is labelled "Auto".
        if (links.size > 1) {
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips are keyed by url, so two links with the same url cannot both be
                    // listed.
                    items(links, key = { it.url }) { link ->
                        FilterChip(
                            selected = link == bestLink,
                            onClick = { onSelectQuality(link) },
                            label = { Text(link.quality.ifBlank { "Auto" }) },
                        )
                    }
                }
            }
        }

        if (detail.overview.isNotBlank()) {
            item {
                Text(
                    detail.overview,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }

        val cast = detail.credits.cast
        // The cast row shows only when the credits hold at least one member.
        if (cast.isNotEmpty()) {
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(cast) { member -> CastCard(member) }
                }
            }
        }

        // A null similar block and null results both give an empty list, which hides the row.
        val similar = detail.similar?.results.orEmpty()
        if (similar.isNotEmpty()) {
            item {
                Spacer(Modifier.height(16.dp))
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(similar) { movie ->
                        Box(Modifier.width(120.dp)) {
                            MediaCard(movie.posterPath, movie.title, movie.voteAverage, onClick = { onMovieClick(movie.id) })
                        }
                    }
                }
            }
        }
    }

    // Every server's links, so a pick from another family switches to it first.
    if (showQualityPicker && links.isNotEmpty()) {
        // Worked pick: with active family "A", choosing a link found in group "B" calls
        // onSelectServer("B"), then onSelectQuality(link), then closes the sheet. A link in
        // several groups takes the first, and a link in no group (as when the list fell back to
        // links) leaves the server as it is. onDownload ignores both arguments.
        QualityPickerSheet(
            links = serverGroups.flatMap { it.links }.ifEmpty { links },
            downloadMeta = null,
            onSelect = { link ->
                val family = serverGroups.firstOrNull { group -> link in group.links }?.familyKey
                if (family != null && family != activeFamily) onSelectServer(family)
                onSelectQuality(link)
                onShowQualityPickerChange(false)
            },
            onDownload = { _, _ -> },
            onDismiss = { onShowQualityPickerChange(false) },
        )
    }
}
