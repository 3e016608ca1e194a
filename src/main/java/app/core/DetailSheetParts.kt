/*
 * Parts of the movie and show detail screens: the rows of the quality/download picker, the
 * picker dialog itself, and the shimmer placeholders shown while a detail loads.
 */
package app.core

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import norrarix.ott.R
import norrarix.ott.data.remote.aflaam.ServerGroup
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.qualityRankOf
import norrarix.ott.data.remote.subtitles.OpenSubtitle

/** Tint of the icons in the metadata chips (year, runtime, rating). */
internal val MetadataChipTint = ThemeColors.ratingColor

/**
 * One subtitle-language row of the download picker: a subtitles icon, the label, an optional
 * accent line, and a check icon when selected.
 */
@Composable
internal fun SubtitleLanguageContent(
    label: String,
    subtitle: String,
    selected: Boolean,
    accent: Color,
    onClick: () -> Unit,
) {
    // The same 16/14dp padding and 12dp icon gap as DownloadableLinkContent keep the two kinds of
    // rows aligned in one list.
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Subtitles, contentDescription = null, tint = accent, modifier = Modifier.size(26.dp))
        // weight(1f) pushes the check icon to the row's end and lets the texts take the rest.
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            // A blank subtitle draws no second line, so the row shrinks to the label alone.
            if (subtitle.isNotBlank()) {
                Text(subtitle, style = MaterialTheme.typography.labelSmall, color = accent)
            }
        }
        // The check icon only appears for the selected row, leaving the others without a trailing
        // icon.
        if (selected) {
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = accent)
        }
    }
}

/**
 * One downloadable link row: a download icon, the link's quality as the title, and a provider/size
 * detail line beneath it.
 */
@Composable
internal fun DownloadableLinkContent(accent: Color, link: VideoLink, onClick: () -> Unit) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Download, contentDescription = null, tint = accent, modifier = Modifier.size(26.dp))
        Column(Modifier.weight(1f)) {
            // A link with a blank quality is shown as "Auto" so the row never has an empty title.
            Text(
                link.quality.ifBlank { "Auto" },
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // Null parts are dropped before joining. A provider "Drive" with size "1.2 GB" gives
            // "Drive · 1.2 GB", a provider alone gives just "Drive", and both null give an empty
            // string.
            val detail = listOfNotNull(link.provider, link.size).joinToString(" · ")
            // An empty detail draws no second line at all.
            if (detail.isNotBlank()) {
                Text(
                    detail,
                    style = MaterialTheme.typography.labelSmall,
                    color = accent,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * The picker's dialog body. Tab 0 lists the server groups (a click plays the group's best link),
 * tab 1 the downloadable links; the download tab is all there is when [showDownloadsOnly]. A picked
 * download link lists the subtitles [loadLinkDetails] found, or downloads at once when there is
 * no loader.
 */
@Composable
fun QualityPickerDialogContent(
    downloadMeta: ContentStateHolder?,
    showDownloadsOnly: Boolean,
    canOfferDownload: Boolean,
    initialTab: Int,
    selectedLink: VideoLink?,
    onSelectLink: (VideoLink?) -> Unit,
    snackbarHost: SnackbarHostState,
    onDownload: (ContentStateHolder, VideoLink) -> Unit,
    scope: CoroutineScope,
    addedMessage: String,
    isLoadingDetails: Boolean,
    linkDetails: Any?,
    downloadableLinks: List<VideoLink>,
    loadLinkDetails: (suspend () -> Any?)?,
    serverGroups: List<ServerGroup>,
    onSelect: (VideoLink) -> Unit,
) {
    // Downloads-only forces tab 1 whatever initialTab says. The state is remembered without keys,
    // so later changes to either argument do not move the tab once the dialog is shown.
    var tab by remember { mutableIntStateOf(if (showDownloadsOnly) 1 else initialTab) }
    // Downloads the link with the subtitle (or none), then shows the confirmation.
    val download: (VideoLink, OpenSubtitle?) -> Unit = { link, sub ->
        if (downloadMeta != null) {
            // The download carries the chosen subtitle's download link and ISO 639 code, or nulls
            // for "without subtitle". With no downloadMeta the whole lambda does nothing.
            onDownload(ContentStateHolder.copyOf(downloadMeta, sub?.subDownloadLink, sub?.iso639), link)
            // Clearing the picked link sends the list back from the subtitle step to the plain
            // link list.
            onSelectLink(null)
            // showSnackbar suspends until the message is dismissed, so it runs in the given scope
            // instead of blocking the click.
            scope.launch { snackbarHost.showSnackbar(addedMessage) }
        }
    }
    // 92% of the available width, with the height capped at 460dp; a longer list scrolls inside
    // the LazyColumn instead of growing the dialog.
    Surface(
        modifier = Modifier.fillMaxWidth(0.92f).heightIn(max = 460.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 4.dp,
    ) {
        // A Box lets the snackbar overlay the bottom of the list instead of taking space below it.
        Box {
            Column(Modifier.padding(vertical = 12.dp)) {
                Text(
                    stringResource(R.string.picker_choose_quality),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
                // Without download rights the tab row is hidden, and the content stays on whatever
                // tab the state started with.
                if (canOfferDownload) {
                    TabRow(selectedTabIndex = tab) {
                        Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text(stringResource(R.string.detail_watch_now)) })
                        Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text(stringResource(R.string.update_download)) })
                    }
                }
                // Read once so every branch and click lambda below works with the same link value.
                val pickedLink = selectedLink
                LazyColumn(
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Branch order decides the view. Tab 0 shows servers unless downloads-only.
                    // Otherwise a picked link with a loader shows its subtitle step, and in every
                    // remaining case the download links are listed.
                    when {
                        // A click plays the group's link with the highest qualityRankOf value. An
                        // empty group gives null from maxByOrNull and the click does nothing.
                        tab == 0 && !showDownloadsOnly -> items(serverGroups) { group ->
                            ServerGroupItem(group) { group.links.maxByOrNull { link -> qualityRankOf(link.quality) }?.let(onSelect) }
                        }
                        pickedLink != null && loadLinkDetails != null -> {
                            // The spinner replaces the subtitle rows while the details are still
                            // loading.
                            if (isLoadingDetails) {
                                item { CircularProgressIndicator(Modifier.padding(16.dp)) }
                            } else {
                                // The first row always offers the download with no subtitle, with
                                // the link's quality as its small line.
                                item {
                                    DownloadSubtitleLanguageItem(
                                        label = stringResource(R.string.download_without_subtitle),
                                        subtitle = pickedLink.quality,
                                        selected = false,
                                        onClick = { download(pickedLink, null) },
                                    )
                                }
                                // linkDetails is untyped. Only a List is read, and only its
                                // OpenSubtitle elements. Any other value, or null, leaves just the
                                // "without subtitle" row.
                                val subtitles = (linkDetails as? List<*>).orEmpty().filterIsInstance<OpenSubtitle>()
                                items(subtitles) { sub ->
                                    DownloadSubtitleLanguageItem(
                                        label = sub.languageName,
                                        subtitle = sub.iso639,
                                        selected = false,
                                        onClick = { download(pickedLink, sub) },
                                    )
                                }
                            }
                        }
                        else -> items(downloadableLinks) { link ->
                            DownloadableLinkItem(link) {
                                // With a loader, picking a link only records it, and the next
                                // composition shows the subtitle step. Without a loader the link
                                // downloads at once with no subtitle.
                                if (loadLinkDetails != null) onSelectLink(link) else download(link, null)
                            }
                        }
                    }
                }
            }
            // Drawn after the Column, so it sits above the list at the dialog's bottom centre.
            SnackbarHost(snackbarHost, Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * A fixed-size, rounded placeholder block that pulses while detail text loads.
 */
@Composable
internal fun ShimmerBox(width: Dp, height: Dp, modifier: Modifier = Modifier) {
    Box(
        modifier
            .size(width, height)
            .clip(RoundedCornerShape(6.dp))
            .background(shimmerColor()),
    )
}

/**
 * A full-width 16:9 pulsing placeholder that stands in for the backdrop image.
 */
@Composable
internal fun ShimmerBackdrop() {
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .background(shimmerColor()),
    )
}

/**
 * Each call starts its own infinite transition, so every placeholder animates its own alpha.
 */
@Composable
private fun shimmerColor(): Color {
    val transition = rememberInfiniteTransition(label = "shimmer")
    // Alpha runs from 0.3 to 1 over 900 ms and back, linearly, so one full pulse takes 1800 ms.
    val alpha by transition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse),
        label = "shimmerAlpha",
    )
    // The pulse scales the overlay colour's own alpha instead of replacing it. An overlay at alpha
    // 0.4 swings between 0.12 and 0.4.
    return ThemeColors.overlay.copy(alpha = ThemeColors.overlay.alpha * alpha)
}
