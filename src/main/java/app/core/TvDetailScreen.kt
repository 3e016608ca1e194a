/*
 * Shows the detail page for a TV show and starts episode playback from it. TvDetailScreen loads
 * the show through TvDetailViewModel, collects its flows and merges prime and extra playback
 * links, then passes them to TvDetailContent. TvDetailContent keeps the browsed season, the
 * current episode, the server family and any manual link choice as local Compose state. An episode
 * click goes back up to watchEpisode, which writes an "S<season>E<episode>" hint into a
 * MutableState shared with the screen and asks the view model for links. Once links exist, a
 * quality sheet opens, and picking a link calls openEpisodePlayer, which hands the links to the
 * player store and navigates.
 */
package app.core

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import coil.compose.AsyncImage
import norrarix.ott.R
import norrarix.ott.ads.AdGate
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.bestQuality
import norrarix.ott.data.remote.aflaam.groupByServerFamily
import norrarix.ott.data.remote.aflaam.isDownloadable
import norrarix.ott.domain.model.Season
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.InlinePlayerViewModel
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * Episode thumbnail card with a pill-shaped number badge, used in both the inline episode strip
 * and the picker sheet.
 */
@Composable
fun EpisodeCard(
    episodeNumber: Int,
    imageUrl: String?,
    stillPath: String?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // A non-null imageUrl wins and is requested at "w342"; otherwise stillPath is requested at
    // "w500". Both call sites in this file pass imageUrl = null, so the stillPath branch is the
    // one taken here.
    val imageModel = if (imageUrl != null) ImageUrlBuilder.imageUrl(imageUrl, "w342") else ImageUrlBuilder.imageUrl(stillPath, "w500")

    // Tapping the card that is already selected does nothing, so the playing episode is not
    // requested a second time. The card still looks and reacts like a normal card.
    Card(
        onClick = { if (!selected) onClick() },
        modifier = Modifier
            .width(160.dp)
            .height(90.dp),
        shape = RoundedCornerShape(10.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Box(Modifier.fillMaxSize()) {
            AsyncImage(
                model = imageModel,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            // Box draws its children in order, so this tint is painted over the image and marks
            // the selected episode.
            if (selected) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.25f)),
                )
            }

            // The 999.dp corner radius turns the dark badge into a pill at any text width. It is
            // drawn last, so it stays on top of the image and the tint.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 6.dp, bottom = 6.dp)
                    .background(
                        Color.Black.copy(alpha = 0.70f),
                        shape = RoundedCornerShape(999.dp),
                    )
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            ) {
                Text(
                    text = episodeNumber.toString(),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    fontSize = 9.sp,
                )
            }
        }
    }
}

/**
 * Square button for one episode number; aspectRatio(1f) takes its height from whatever width the
 * parent gives it. Like EpisodeCard, it ignores taps on the selected episode, here by disabling
 * the Surface.
 */
@Composable
fun EpisodeNumberButton(
    episodeNumber: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Surface(
        enabled = !selected,
        onClick = onClick,
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier
            .aspectRatio(1f),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = episodeNumber.toString(),
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}

/**
 * Full-height bottom sheet with seasons on the left and the browsed season's episodes on the
 * right. It reports the picked season and episode through onEpisodeSelected and never closes
 * itself; the caller hides it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SeasonEpisodePickerSheet(
    seasons: ArrayList<Season>,
    currentEpisode: Pair<Int, Int>?,
    onEpisodeSelected: (Int, Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet straight to full height instead of stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This is an index into seasons, not a season number. It starts at 0 each time the sheet
    // enters composition, so the sheet opens on the first listed season even if currentEpisode is
    // in a later one.
    var selectedIndex by remember { mutableIntStateOf(0) }

    // getOrNull returns null for an empty list, and the episode pane then stays empty.
    val selectedSeason = seasons.getOrNull(selectedIndex)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        val primary = MaterialTheme.colorScheme.primary
        // weight(1f, fill = false) lets the row take at most the sheet's remaining height without
        // forcing it to fill that height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false),
        ) {
            LazyColumn(
                modifier = Modifier
                    .width(160.dp)
                    .fillMaxHeight(),
                contentPadding = PaddingValues(bottom = 24.dp),
            ) {
                // Season numbers serve as lazy keys, and LazyColumn requires keys to be unique, so
                // the list must not hold two seasons with the same number.
                itemsIndexed(seasons, key = { _, s -> s.seasonNumber }) { index, season ->
                    val isActive = index == selectedIndex
                    // Tapping a season only changes which episodes are listed on the right;
                    // nothing plays until an episode card is tapped.
                    Surface(
                        onClick = {
                            selectedIndex = index
                        },
                        color = if (isActive) primary.copy(alpha = 0.15f) else Color.Transparent,
                        shape = RoundedCornerShape(0.dp),
                        modifier = Modifier
                            .fillMaxWidth(),
                    ) {
                        Row(
                            modifier = Modifier.padding(
                                horizontal = 16.dp,
                                vertical = 13.dp,
                            ),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Column(Modifier.padding(vertical = 6.dp)) {
                                Text(
                                    text = "Saison ${season.seasonNumber}",
                                    fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
                                )
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    text = "${season.episodeCount} Épisodes",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
                                )
                            }
                        }

                    }
                }
            }

            VerticalDivider()

            LazyRow(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Returning from the LazyRow builder emits no items, which leaves the pane blank
                // when no season is selected.
                if (selectedSeason == null) {
                    return@LazyRow
                }

                // Episodes are numbered 1..episodeCount, so a count of 8 gives cards 1 to 8. The
                // key adds the browsed index so that card 3 of one season never shares a key or
                // state with card 3 of another.
                itemsIndexed(
                    items = (1..selectedSeason.episodeCount).toList(),
                    key = { _, ep -> "${selectedIndex}_$ep" },
                ) { _, episodeNumber ->
                    val isSelected =
                        selectedSeason.seasonNumber to episodeNumber == currentEpisode

                    // Both image sources are null, so the cards show the number badge on an image
                    // whose model is null.
                    EpisodeCard(
                        episodeNumber = episodeNumber,
                        imageUrl = null,
                        stillPath = null,
                        selected = isSelected,
                        onClick = {
                            onEpisodeSelected(selectedSeason.seasonNumber, episodeNumber)
                        },
                    )
                }
            }
        }

    }
}

/**
 * Horizontal pill row that picks a season. Selection is tracked by season number, not by list
 * position, so a null selectedSeasonNumber highlights no pill.
 */
@Composable
private fun SeasonsRow(
    seasons: ArrayList<Season>,
    selectedSeasonNumber: Int?,
    onSelect: (Int) -> Unit
) {
    LazyRow(
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(seasons, key = { it.seasonNumber }) { season ->
            val primary = MaterialTheme.colorScheme.primary
            val selected = season.seasonNumber == selectedSeasonNumber
            Surface(
                shape = RoundedCornerShape(999.dp),
                color = if (selected) primary else MaterialTheme.colorScheme.surfaceVariant,
                contentColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            ) {
                Text(
                    text = season.name.ifBlank { "S${season.seasonNumber}" },
                    modifier = Modifier
                        .clickable { onSelect(season.seasonNumber) }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Body of the detail page. It takes the show and its resolved links and owns every piece of
 * selection state. Each episode change updates currentEpisode locally and then reports season,
 * episode and the active provider through onEpisodeClick.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TvDetailContent(
    show: TvDetail,
    selected: Boolean,
    resolvedLinks: List<VideoLink>,
    isCompact: Boolean,
    isLoading: Boolean,
    onFavoriteClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onShowClick: (Int) -> Unit,
    onEpisodeClick: ((Int, Int, String?) -> Unit)?,
    initialSeason: Pair<Int, Int>?,
    duration: Long
) {
    // Only real seasons that actually contain episodes
    val seasons = show.seasons.filterTo(ArrayList()) { it.seasonNumber > 0 && it.episodeCount > 0 }
    // remember compares its keys with equals, and the filtered ArrayList is rebuilt on each
    // recomposition but compares by content, so the selection resets only when the season contents
    // or initialSeason change. An initialSeason whose season is not among the filtered seasons
    // falls back to the first season.
    var selectedSeason by remember(seasons, initialSeason) {
        mutableStateOf(
            initialSeason?.let { sn -> seasons.firstOrNull { it.seasonNumber == sn.first } }
                ?: seasons.firstOrNull()
        )
    }
    // Controls whether SeasonEpisodePickerSheet is shown at the end of the layout.
    var showEpisodePicker by remember { mutableStateOf(false) }
    var lastPickedEpisode by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Scroll state of the episode strip. It is reset to the first card by the LaunchedEffect keyed
    // on selectedSeason.
    val listState = rememberLazyListState()
    // Links are regrouped by server family only when resolvedLinks changes.
    val serverGroups = remember(resolvedLinks) { resolvedLinks.groupByServerFamily() }

    // Season/episode currently playing; defaults to the first episode of the first season
    var currentEpisode by remember(seasons) {
        // initialSeason is used exactly as given, unlike selectedSeason, and without it playback
        // starts at (first season, 1). The state is keyed on seasons only, so a later change to
        // initialSeason alone does not reset it.
        mutableStateOf(initialSeason ?: seasons.firstOrNull()?.let { it.seasonNumber to 1 })
    }
    // Keyed on currentEpisode, so each episode change clears the family choice back to null, which
    // means the first group.
    var selectedFamily by remember(currentEpisode) { mutableStateOf<String?>(null) }
    // Runs again when links change. When the links go empty, any family chosen for the previous
    // result is dropped.
    LaunchedEffect(resolvedLinks, currentEpisode) {
        if (resolvedLinks.isEmpty()) selectedFamily = null
    }

    // Links come from the chosen family, else the first family, else all resolved links. With
    // selectedFamily null and two groups, the first group's links are used.
    val episodeLinks = serverGroups.firstOrNull { it.familyKey == selectedFamily }?.links
        ?: serverGroups.firstOrNull()?.links
        ?: resolvedLinks
    // A manual link pick lasts only until the episode or the family changes, because both are keys
    // of this state.
    var manualLink by remember(currentEpisode, selectedFamily) { mutableStateOf<VideoLink?>(null) }
    // A manual pick wins; otherwise the best quality of the family's links, else the best of all
    // links. With no links at all, activeLink is null.
    val activeLink = manualLink ?: episodeLinks.bestQuality() ?: resolvedLinks.bestQuality()
    // Download is offered as soon as any merged link passes isDownloadable, even if the active
    // link does not.
    val canDownload = remember(resolvedLinks) { resolvedLinks.any { it.isDownloadable() } }
    var showServerSheet by remember { mutableStateOf(false) }
    // The provider of the active link is sent with every episode request made from this screen.
    val provider = activeLink?.provider

    // Next episode in the same season, else the first episode of the following season
    val onNextEpisode: (() -> Unit)? = currentEpisode?.let { (seasonNumber, episodeNumber) ->
        val season = seasons.firstOrNull { it.seasonNumber == seasonNumber }
        val hasNextInSeason = season != null && episodeNumber < season.episodeCount
        val nextSeason = seasons.firstOrNull { it.seasonNumber == seasonNumber + 1 }
        when {
            hasNextInSeason -> {
                {
                    currentEpisode = seasonNumber to episodeNumber + 1
                    onEpisodeClick?.invoke(seasonNumber, episodeNumber + 1, provider)
                }
            }

            // No later episode in this season and no season numbered one higher, so there is no
            // next handler.
            nextSeason == null -> null

            else -> {
                {
                    // selectedSeason is updated too, so the strip switches to the new season and
                    // its scroll effect returns to the first card.
                    selectedSeason = nextSeason
                    currentEpisode = nextSeason.seasonNumber to 1
                    onEpisodeClick?.invoke(nextSeason.seasonNumber, 1, provider)
                }
            }
        }
    }

    // Previous episode in the same season, else the last episode of the preceding season
    val onPreviousEpisode: (() -> Unit)? = currentEpisode?.let { (seasonNumber, episodeNumber) ->
        val previousSeason = seasons.firstOrNull { it.seasonNumber == seasonNumber - 1 }
        when {
            episodeNumber > 1 -> {
                {
                    currentEpisode = seasonNumber to episodeNumber - 1
                    onEpisodeClick?.invoke(seasonNumber, episodeNumber - 1, provider)
                }
            }

            previousSeason == null -> null

            else -> {
                {
                    selectedSeason = previousSeason
                    // Jumps to the last episode of the previous season: from (3, 1), with season 2
                    // holding 8 episodes, the new episode is (2, 8).
                    currentEpisode = previousSeason.seasonNumber to previousSeason.episodeCount
                    onEpisodeClick?.invoke(previousSeason.seasonNumber, previousSeason.episodeCount, provider)
                }
            }
        }
    }

    // Formatted from a string resource with season and episode as its two arguments; it is null
    // when nothing is current, and the header then shows no label.
    val episodeLabel = currentEpisode?.let { (season, episode) ->
        stringResource(R.string.player_episode_label, season, episode)
    }

    val inlineVm: InlinePlayerViewModel = hiltViewModel()
    // Set once the play button is tapped and never cleared here. Combined with isLoading, it
    // disables play while a requested episode is still loading.
    var playerExpanded by remember { mutableStateOf(false) }

    // Also runs on first composition. After every season switch it brings the episode strip back
    // to the first card.
    LaunchedEffect(selectedSeason) {
        listState.scrollToItem(0)
    }
    // lastPickedEpisode is cleared whenever the layout is not compact.
    LaunchedEffect(isCompact) {
        if (!isCompact) lastPickedEpisode = null
    }
    // Keyed on the URL, so the log fires each time the active source URL changes.
    LaunchedEffect(activeLink?.url) {
        Log.d("TvDetail", "Active source: ${activeLink?.provider}")
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // The poster is 140.dp when compact or when the screen is narrower than 600.dp, and 220.dp
        // otherwise. TvDetailScreen always passes isCompact = false, so there the width alone
        // decides.
        val posterWidth = if (isCompact || maxWidth < 600.dp) 140.dp else 220.dp

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // Header: the poster next to the title, the episode label, the control buttons and a
            // loading spinner.
            item {
                Row(
                    modifier = Modifier.padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Tapping the poster calls onShowClick with this show's own id.
                    AsyncImage(
                        model = ImageUrlBuilder.imageUrl(show.posterPath, "w780"),
                        contentDescription = show.name,
                        modifier = Modifier
                            .width(posterWidth)
                            .aspectRatio(2f / 3f)
                            .clip(RoundedCornerShape(14.dp))
                            .clickable { onShowClick(show.id) },
                        contentScale = ContentScale.Crop,
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            text = show.name,
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.ExtraBold,
                        )
                        if (episodeLabel != null) {
                            Text(
                                text = episodeLabel,
                                style = MaterialTheme.typography.titleSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // Six buttons are wider than a phone leaves beside the poster: the row scrolls.
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            IconButton(
                                onClick = { onPreviousEpisode?.invoke() },
                                enabled = onPreviousEpisode != null,
                            ) {
                                Icon(Icons.Default.KeyboardArrowLeft, contentDescription = null)
                            }
                            // Play re-requests the current episode with the active provider. It
                            // needs a current episode and is disabled while an expanded play is
                            // still loading, so repeated taps do not start overlapping requests.
                            IconButton(
                                onClick = {
                                    playerExpanded = true
                                    currentEpisode?.let { (season, episode) ->
                                        onEpisodeClick?.invoke(season, episode, provider)
                                    }
                                },
                                enabled = currentEpisode != null && !(playerExpanded && isLoading),
                            ) {
                                Icon(Icons.Default.PlayArrow, contentDescription = null)
                            }
                            IconButton(
                                onClick = { onNextEpisode?.invoke() },
                                enabled = onNextEpisode != null,
                            ) {
                                Icon(Icons.Default.KeyboardArrowRight, contentDescription = null)
                            }
                            // The picker is offered only when at least one real season with
                            // episodes exists.
                            IconButton(
                                onClick = { showEpisodePicker = true },
                                enabled = seasons.isNotEmpty(),
                            ) {
                                Icon(Icons.Default.List, contentDescription = null)
                            }
                            IconButton(onClick = onFavoriteClick) {
                                Icon(
                                    if (selected) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                    contentDescription = null,
                                )
                            }
                            // With no downloadable link, canDownload is false and the download
                            // button stays disabled.
                            IconButton(onClick = onDownloadClick, enabled = canDownload) {
                                Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
                            }
                        }
                        if (isLoading) {
                            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                        }
                    }
                }
            }

            // Choosing a season here only changes which episodes the strip lists. currentEpisode
            // stays the same until a card is tapped.
            item {
                SeasonsRow(seasons, selectedSeason?.seasonNumber) { number ->
                    selectedSeason = seasons.firstOrNull { it.seasonNumber == number }
                }
            }

            // Episode strip for the browsed season. The cards show the show poster as their image
            // and are highlighted by value comparison with currentEpisode.
            item {
                val season = selectedSeason
                if (season != null) {
                    LazyRow(
                        state = listState,
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        items((1..season.episodeCount).toList()) { episode ->
                            EpisodeCard(
                                episodeNumber = episode,
                                imageUrl = null,
                                stillPath = show.posterPath,
                                selected = currentEpisode == (season.seasonNumber to episode),
                                onClick = {
                                    currentEpisode = season.seasonNumber to episode
                                    onEpisodeClick?.invoke(season.seasonNumber, episode, provider)
                                },
                            )
                        }
                    }
                }
            }

            // One chip per server family, followed by a chip that shows the active provider and
            // toggles the link row. With selectedFamily null, the first group's chip is marked
            // selected, which matches the fallback used for episodeLinks.
            if (serverGroups.isNotEmpty()) {
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        items(serverGroups) { group ->
                            FilterChip(
                                selected = group.familyKey == (selectedFamily ?: serverGroups.first().familyKey),
                                onClick = {
                                    selectedFamily = group.familyKey
                                    showServerSheet = false
                                },
                                label = { Text(group.familyKey) },
                            )
                        }
                        item {
                            FilterChip(
                                selected = showServerSheet,
                                onClick = { showServerSheet = !showServerSheet },
                                label = { Text(provider ?: "—") },
                            )
                        }
                    }
                }
            }

            // Link row for the current family. Picking a link sets manualLink, which stays in
            // force until the episode or the family changes.
            if (showServerSheet) {
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        items(episodeLinks) { link ->
                            FilterChip(
                                selected = link == activeLink,
                                onClick = {
                                    manualLink = link
                                    showServerSheet = false
                                },
                                label = { Text(link.provider.orEmpty()) },
                            )
                        }
                    }
                }
            }

            // The overview paragraph is skipped when it is blank.
            if (show.overview.isNotBlank()) {
                item {
                    Text(
                        text = show.overview,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(16.dp),
                    )
                }
            }

            // The cast row appears only when the credits list at least one member.
            if (show.credits.cast.isNotEmpty()) {
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        items(show.credits.cast) { member -> CastCard(member) }
                    }
                }
            }

            // Similar shows open their own detail page.
            val similar = show.similar?.results.orEmpty()
            // A null similar block and an empty result list both hide this row.
            if (similar.isNotEmpty()) {
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        items(similar) { similarShow ->
                            Box(Modifier.width(120.dp)) {
                                // Each card has a fixed width of 120.dp and opens the tapped show
                                // by its id through onShowClick.
                                MediaCard(similarShow.posterPath, similarShow.name, similarShow.voteAverage, onClick = { onShowClick(similarShow.id) })
                            }
                        }
                    }
                }
            }
        }

        // The sheet is drawn over the list inside BoxWithConstraints. When an episode is picked,
        // it closes first, then selectedSeason and currentEpisode are synced so the strip and the
        // highlight follow, and only then is the request sent.
        if (showEpisodePicker) {
            SeasonEpisodePickerSheet(
                seasons = seasons,
                currentEpisode = currentEpisode,
                onEpisodeSelected = { season, episode ->
                    showEpisodePicker = false
                    lastPickedEpisode = season to episode
                    selectedSeason = seasons.firstOrNull { it.seasonNumber == season }
                    currentEpisode = season to episode
                    onEpisodeClick?.invoke(season, episode, provider)
                },
                onDismiss = { showEpisodePicker = false },
            )
        }
    }
}

/**
 * Screen entry point for show id. It loads the show, merges the link flows and hosts
 * TvDetailContent together with the quality sheet that leads to the player.
 */
@Composable
fun TvDetailScreen(
    id: Int,
    navController: NavController,
    model: TvDetailViewModel = hiltViewModel()
) {
    // The show is loaded again whenever id changes.
    LaunchedEffect(id) {
        model.loadTvShow(id)
    }

    val context = LocalContext.current
    val state by model.state.collectAsState()
    val watchState by model.watchState.collectAsState()
    // Until the favorite flow emits, the heart is drawn as not favorite.
    val isFavorite by model.isFavorite.collectAsState(initial = false)

    val snackbarHostState = remember { SnackbarHostState() }
    var pendingWatch by remember { mutableStateOf(false) }
    var showLinkSheet by remember { mutableStateOf(false) }
    // Kept as a MutableState object rather than a delegated var, so watchEpisode can write the
    // "S<season>E<episode>" hint into it directly.
    val engineEpisodeHint = remember { mutableStateOf("") }
    // The show that the quality sheet and the player use. It is set from the first successful load
    // and again on each episode click.
    var engineShow by remember { mutableStateOf<TvDetail?>(null) }
    var sourcesLoaded by remember { mutableStateOf(false) }

    // Only the first success fills engineShow, and it clears the hint; later emissions leave both
    // alone.
    LaunchedEffect(state) {
        val ui = state
        if (ui is SuccessState && engineShow == null) {
            engineShow = ui.data as TvDetail
            engineEpisodeHint.value = ""
        }
    }

    // A load that finishes after an episode click clears pendingWatch and sets sourcesLoaded.
    LaunchedEffect(watchState) {
        if (watchState is PlaybackLoaded && pendingWatch) {
            pendingWatch = false
            sourcesLoaded = true
        }
        // A failed request is reported once, then the watch state goes back to idle.
        (watchState as? PlaybackError)?.let { error ->
            snackbarHostState.showSnackbar(error.message)
            // Resetting after the snackbar returns the watch state to idle, so the same error is
            // not shown again.
            model.resetWatchState()
        }
    }

    val extraLinks by model.extraLinks.collectAsState()
    val alternatesLoading by model.alternatesLoading.collectAsState()

    // Prime links are empty unless the watch state is PlaybackLoaded.
    val primeLinks = (watchState as? PlaybackLoaded)?.links.orEmpty()
    // Prime links first, then extra ones, without duplicate URLs
    val mergedLinks = remember(primeLinks, extraLinks) {
        // HashSet.add returns false for a URL already seen, so only the first entry for each URL
        // is kept. Prime links come first, so a URL present in both lists keeps its prime entry.
        val seen = HashSet<String>()
        (primeLinks + extraLinks).filter { seen.add(it.url) }
    }
    // The spinner and the play-button guard count both the main watch request and the alternate
    // lookup as loading.
    val isLoading = watchState is PlaybackLoading || alternatesLoading

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Three branches: a spinner while loading, a fixed error text on failure, and the
                // full content on success.
                when (state) {
                    LoadingState -> Column(Modifier.fillMaxSize().padding(padding)) {
                        CircularProgressIndicator(
                            Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(24.dp),
                        )
                    }

                    is DetailResult.ErrorEvent -> Column(Modifier.fillMaxSize().padding(padding)) {
                        Text(
                            text = "تعذّر جلب معلومات المسلسل",
                            modifier = Modifier.align(Alignment.CenterHorizontally).padding(24.dp))
                    }

                    is SuccessState -> {
                        // The state is cast again inside each lambda, so each one reads the
                        // current state when it runs.
                        TvDetailContent(
                            show = (state as SuccessState).data as TvDetail,
                            selected = isFavorite,
                            resolvedLinks = mergedLinks,
                            isCompact = false,
                            isLoading = isLoading,
                            onFavoriteClick = {
                                model.toggleFavorite((state as SuccessState).data as TvDetail)
                            },
                            initialSeason = model.resumeSeasonEpisodeFor(id),
                            onShowClick = {
                                NavPopUpBuilder(navController, 15)(it)
                            },
                            onDownloadClick = {
                                showLinkSheet = true
                            },
                            onEpisodeClick = { season, episode, provider ->
                                engineShow = (state as SuccessState).data as TvDetail
                                pendingWatch = true
                                showLinkSheet = true
                                watchEpisode(
                                    context = context,
                                    model = model,
                                    state = engineEpisodeHint,
                                    detail = (state as SuccessState).data as TvDetail,
                                    season = season,
                                    episode = episode,
                                    provider = provider,
                                )
                            },
                            duration = model.resumePositionMsFor(id),
                        )
                    }
                }
            }
        }

        // The quality sheet needs both the flag and at least one link, so an empty result never
        // shows an empty sheet.
        if (showLinkSheet && mergedLinks.isNotEmpty()) {
            val tv = engineShow
            // The hint has the form "S<season>E<episode>"
            val match = Regex("S(\\d+)E(\\d+)", RegexOption.IGNORE_CASE).find(engineEpisodeHint.value)
            val season = match?.groupValues?.get(1)?.toIntOrNull()
            val episode = match?.groupValues?.get(2)?.toIntOrNull()
            // Download metadata exists only when engineShow is set. The title gets the hint
            // appended when there is one, for example "<name> · S2E5".
            val downloadMeta = tv?.let {
                ContentStateHolder(
                    "tv",
                    it.id,
                    engineEpisodeHint.value,
                    if (engineEpisodeHint.value.isNotEmpty()) "${it.name} · ${engineEpisodeHint.value}" else it.name,
                    it.posterPath,
                    null,
                    null,
                )
            }
            // Subtitles for the parsed season and episode are fetched lazily through this
            // callback. Without a show, no loader is passed.
            val onDownload: (suspend () -> Any?)? = if (tv != null) {
                { model.fetchDownloadSubtitles(tv.id, season, episode) }
            } else {
                null
            }
            QualityPickerSheet(
                links = mergedLinks,
                downloadMeta = downloadMeta,
                loadLinkDetails = onDownload,
                onDownload = { meta, link -> model.enqueueDownload(link, meta) },
                onSelect = { link ->
                    showLinkSheet = false
                    if (tv != null) openEpisodePlayer(navController, model, tv, engineEpisodeHint.value, link, mergedLinks)
                },
                onDismiss = { showLinkSheet = false },
            )
        }
    }
}

/**
 * Records which episode was requested and asks the view model to load links for it. The hint is
 * written first, so the next composition of the quality sheet parses the right season and episode.
 */
internal fun watchEpisode(
    context: Context,
    model: TvDetailViewModel,
    state: MutableState<String>,
    detail: TvDetail,
    season: Int,
    episode: Int,
    provider: String?,
) {
    state.value = "S${season}E${episode}"
    AdGate.start(context) {

    }
    // A blank original name falls back to the display name.
    val title = detail.originalName.ifBlank { detail.name }
    // The year is the first four characters of firstAirDate. A blank result is sent as null.
    val year = detail.firstAirDate.take(4)
    model.onEngineWatchTvEpisode(detail.id, title, year.ifBlank { null }, season, episode, provider)
}

/**
 * Hands [link] (then the other links as fallbacks) to the player store for episode [hint] of
 * [show] and opens the player route; the TV graph opens its own player.
 */
internal fun openEpisodePlayer(
    navController: NavController,
    model: TvDetailViewModel,
    show: TvDetail,
    hint: String,
    link: VideoLink,
    links: List<VideoLink>,
) {
    // The chosen link goes first, followed by every other link with a different URL: choosing B
    // from A, B, C gives B, A, C.
    model.preparePlayer(listOf(link) + links.filter { it.url != link.url }, show, hint)
    // The watch state is cleared before navigating away.
    model.resetWatchState()
    // The title is cut to 80 characters and URI-encoded, so a slash or space in it cannot break
    // the route path.
    val title = Uri.encode(show.name.take(80))
    // A null current destination or route makes this test false, and the plain player route is
    // used.
    if (navController.currentDestination?.route?.startsWith("tv_tv_") == true) {
        navController.navigate("tv_player/tv/${show.id}/$title", LambdaDispatcher(23) as NavOptionsBuilder.() -> Unit)
    } else {
        navController.navigate("player/tv/${show.id}/$title")
    }
}
