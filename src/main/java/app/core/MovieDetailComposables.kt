/*
 * Builds the Compose UI for a movie's detail screen, from the loading skeleton and cast cards to
 * the server and quality pickers. MovieDetailScreen loads the movie by id and collects the view
 * model's flows. It starts stream lookup for the loaded movie, adds the movie to favorites once
 * playback loads, and merges base and extra links by URL. It also opens a download-only
 * QualityPickerSheet when its flag is set. MovieDetailContent groups the links by server family
 * and picks the active group and best link, then passes all of this, with setter lambdas, to
 * InlinePlayerEffect. The row items colour their accent from quality rank using the same four
 * bands.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.core.ImageUrlBuilder.imageUrl
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.flow.first
import norrarix.ott.R
import norrarix.ott.data.remote.aflaam.ServerGroup
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.bestQuality
import norrarix.ott.data.remote.aflaam.groupByServerFamily
import norrarix.ott.data.remote.aflaam.isDownloadable
import norrarix.ott.data.remote.aflaam.qualityRankOf
import norrarix.ott.domain.model.CastMember
import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.presentation.details.InlinePlayerViewModel
import norrarix.ott.presentation.details.MovieDetailViewModel

/**
 * The column is fixed at 72dp. Both texts fill that width, so a long name ellipsizes after two
 * lines and a long character name after one.
 */
@Composable
internal fun CastCard(member: CastMember, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.width(72.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // RoundedCornerShape(50) rounds each corner by 50 percent, so the 64dp square image is
        // clipped to a circle. The surfaceVariant background shows behind it while the image loads
        // or if it fails.
        AsyncImage(
            model        = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl(member.profilePath, "w185"))
                .crossfade(true)
                .build(),
            contentDescription = member.name,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text       = member.name,
            style      = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines   = 2,
            overflow   = TextOverflow.Ellipsis,
            modifier   = Modifier.fillMaxWidth(),
        )
        Text(
            text     = member.character,
            style    = MaterialTheme.typography.labelSmall,
            color    = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Download language picker components
// ──────────────────────────────────────────────────────────────────────────────

@Composable
internal fun DownloadSubtitleLanguageItem(
    label: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selected items get the grey accent and unselected items the blue one. The same onClick goes
    // both to the Surface and to the inner content.
    val accent = Color(if (selected) 0xFF9E9E9E else 0xFF2196F3)

    Surface(
        onClick  = onClick,
        shape    = RoundedCornerShape(16.dp),
        color    = MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.fillMaxWidth().heightIn(min = 72.dp),
    ) {
        SubtitleLanguageContent(
            label = label,
            subtitle = subtitle,
            selected = selected,
            accent = accent,
            onClick = onClick,
        )
    }
}

@Composable
internal fun DownloadableLinkItem(
    link: VideoLink,
    onClick: () -> Unit,
) {
    // The accent comes from the numeric rank of the link's quality in four bands. A rank of 1080
    // or more is green, 720 or more is blue, any other positive rank is orange, and zero or below
    // is grey. For example, a rank of 900 falls in the blue band.
    val qRank = qualityRankOf(link.quality)
    val accent = Color(
        when {
            qRank >= 1080 -> 0xFF4CAF50
            qRank >= 720  -> 0xFF2196F3
            qRank >  0    -> 0xFFFF9800
            else          -> 0xFF9E9E9E
        }
    )

    Surface(
        onClick  = onClick,
        shape    = RoundedCornerShape(16.dp),
        color    = MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.fillMaxWidth().heightIn(min = 72.dp),
    ) {
        DownloadableLinkContent(accent, link, onClick)
    }
}

/**
 * The icon has no content description, so screen readers announce only the text. The icon is
 * tinted with MetadataChipTint, not a theme colour.
 */
@Composable
fun MetadataChip(icon: ImageVector, text: String) {
    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(20.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = MetadataChipTint,
        )
        Text(
            text  = text,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Main screen
// ──────────────────────────────────────────────────────────────────────────────

@Composable
fun MovieDetailScreen(
    id: Int,
    navController: NavController,
    viewModel: MovieDetailViewModel = hiltViewModel(),
) {
    // Keyed on id, so the movie is reloaded only when the id changes, not on every recomposition.
    LaunchedEffect(id) { viewModel.loadMovie(id) }
    // Captured here so the snackbar effects below can resolve string resources outside
    // composition.
    val context = androidx.compose.ui.platform.LocalContext.current

    val state         by viewModel.state.collectAsState()
    val playbackState by viewModel.watchState.collectAsState()
    // Starts as false until the favorites flow first emits.
    val isFavorite    by viewModel.isFavorite.collectAsState(false)

    val snackbarHost = remember { SnackbarHostState() }
    // Kept as MutableState objects, not just delegated vars, because the same holders are passed
    // to MovieDetailScreenContent and MovieDetailSnackbarEffect, which read and write them.
    val showQualityPickerState = remember { mutableStateOf(false) }
    var showQualityPicker by showQualityPickerState
    val detailState = remember { mutableStateOf<MovieDetail?>(null) }
    var detail by detailState
    // Runs again on every new state. A success carrying a MovieDetail replaces the stored detail;
    // other states leave the last detail in place.
    LaunchedEffect(state) {
        @Suppress("UNCHECKED_CAST")
        ((state as? SuccessState)?.data as? MovieDetail)?.let { detail = it }
        // The first loaded movie fetches its streams at once, from the cached links when the
        // player last played this movie.
        val loaded = (state as? SuccessState)?.data as? MovieDetail ?: return@LaunchedEffect
        // The && short-circuits, so tryResumeFromHistory runs only when markAutoWatchTriggered
        // returns true. The lookup starts only when resuming from history returns false. The title
        // is originalTitle unless it is blank, and the year is the first four characters of
        // releaseDate, e.g. "2019-05-24" gives "2019" while an empty date gives null.
        if (viewModel.markAutoWatchTriggered() && !viewModel.tryResumeFromHistory(loaded.id)) {
            viewModel.onEngineWatchMovie(
                loaded.id,
                loaded.originalTitle.ifBlank { loaded.title },
                loaded.releaseDate.take(4).ifBlank { null },
                loaded.imdbId,
            )
        }
    }
    // These holders let the effect below read the latest playback and screen state even if it
    // suspends while newer values arrive.
    val playbackHolder = rememberUpdatedState(playbackState)
    val stateHolder = rememberUpdatedState(state)
    LaunchedEffect(playbackState) {
        // MovieDetailSnackbarEffect returns a block that is invoked at once. Each playbackState
        // change cancels the previous run and starts a new one.
        MovieDetailSnackbarEffect(viewModel, snackbarHost, context, playbackHolder, stateHolder, detailState)()
    }

    // Favorite
    LaunchedEffect(playbackState) {
        // Reads the flow itself with first() rather than the collected isFavorite, which starts at
        // false. If the detail has not loaded yet, nothing is toggled and no snackbar is shown.
        if (playbackState is PlaybackLoaded && !viewModel.isFavorite.first()) {
            val d = detail ?: return@LaunchedEffect
            viewModel.toggleFavorite(d)
            snackbarHost.showSnackbar(
                message  = context.getString(R.string.snackbar_favorites_added),
                duration = SnackbarDuration.Short,
            )
        }
    }

    val extraLinks by viewModel.extraLinks.collectAsState()
    val alternatesLoading by viewModel.alternatesLoading.collectAsState()
    // Base links exist only in the PlaybackLoaded state. distinctBy keeps the first link per URL,
    // so a base link wins over an extra link with the same URL.
    val baseLinks = (playbackState as? PlaybackLoaded)?.links ?: emptyList()
    val links = remember(baseLinks, extraLinks) {
        (baseLinks + extraLinks).distinctBy { it.url }
    }
    // The spinner stays on while either the main playback lookup or the alternate-link lookup is
    // running.
    val isLoading = playbackState is PlaybackLoading || alternatesLoading

    Box(Modifier.fillMaxSize()) {
        // MovieDetailScreenContent returns a composable lambda that is called with the Scaffold's
        // inner padding.
        Scaffold(snackbarHost = { SnackbarHost(snackbarHost) }) { padding ->
            MovieDetailScreenContent(
                viewModel,
                id,
                links,
                isLoading,
                navController,
                stateHolder,
                detailState,
                rememberUpdatedState(isFavorite),
                showQualityPickerState,
            )(padding)
        }

        // If the flag is set while there are no links, it stays set and the sheet appears as soon
        // as links arrive.
        if (showQualityPicker && links.isNotEmpty()) {
            val movie = detail
            // No download metadata exists until the detail has loaded, and then the sheet shows no
            // downloads-only list.
            val downloadMeta = movie?.let {
                ContentStateHolder("movie", it.id, null, it.title, it.posterPath, null, null)
            }
            // With no movie the sheet gets no detail loader and skips loading after a pick.
            val loadLinkDetails: (suspend () -> Any?)? =
                if (movie == null) null else suspend { FetchSubtitlesContinuation2(viewModel, movie) }
            // In this mode picking a link only closes the sheet. Downloads are queued through the
            // view model with the metadata built above.
            QualityPickerSheet(
                links = links,
                downloadMeta = downloadMeta,
                downloadMode = true,
                loadLinkDetails = loadLinkDetails,
                onSelect = { showQualityPicker = false },
                onDownload = { meta, link -> viewModel.enqueueDownload(link, meta) },
                onDismiss = { showQualityPicker = false },
            )
        }
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Main composable
// ──────────────────────────────────────────────────────────────────────────────

@Composable
fun MovieDetailContent(
    detail: MovieDetail,
    isFavorite: Boolean,
    resolvedLinks: List<VideoLink>,
    isLoading: Boolean,
    onFavoriteClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onMovieClick: (Int) -> Unit,
    resumePositionMs: Long,
) {
    // ── Group resolved links by server family + best-in-group ────────────
    val serverGroups = remember(resolvedLinks) { groupByServerFamily(resolvedLinks) }
    // Keyed on the movie id, so a new movie starts with no server chosen. The effect below also
    // clears the choice whenever the link list changes.
    var selectedServerKey by remember(detail.id) { mutableStateOf<String?>(null) }
    // Reset server selection when new links arrive
    LaunchedEffect(resolvedLinks) { selectedServerKey = null }

    val selectedGroup = serverGroups.firstOrNull { it.familyKey == selectedServerKey }
    // A null or unmatched key falls back to the first group. With no groups at all, every resolved
    // link is used, e.g. an empty grouping of three links leaves all three active.
    val linksForActiveGroup = selectedGroup?.links ?: serverGroups.firstOrNull()?.links ?: resolvedLinks

    // ── User-picked quality within current group ─────────────────────────
    var userQuality by remember(detail.id) { mutableStateOf<VideoLink?>(null) }
    // The user's pick is cleared when the movie changes and counts only while it belongs to the
    // active group, so a pick from the quality sheet survives the server switch it causes.
    // Otherwise the best link of the active group wins, then the best of all links.
    val bestLink  = userQuality?.takeIf { it in linksForActiveGroup }
        ?: bestQuality(linksForActiveGroup)
        ?: bestQuality(resolvedLinks)
    // Download is offered when at least one resolved link is downloadable, whichever group is
    // active.
    val canDownload = remember(resolvedLinks) { resolvedLinks.any { it.isDownloadable } }
    // These flags use remember without a key, so unlike the server and quality picks they are not
    // reset when detail.id changes.
    var showQualityPicker by remember { mutableStateOf(false) }
    // Resolved through Hilt from the nearest ViewModelStoreOwner, so it is shared with any other
    // caller in the same owner.
    val inlinePlayerViewModel: InlinePlayerViewModel = hiltViewModel()
    var isPlayerActive by remember { mutableStateOf(false) }

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // All selection state lives here, and InlinePlayerEffect changes it only through the
        // setter lambdas. It receives only the active group's links, plus the best link chosen
        // above.
        InlinePlayerEffect(
            detail = detail,
            onFavoriteClick = onFavoriteClick,
            isFavorite = isFavorite,
            serverGroups = serverGroups,
            canDownload = canDownload,
            onDownloadClick = onDownloadClick,
            selectedServerKey = selectedServerKey,
            onSelectServer = { selectedServerKey = it },
            onMovieClick = onMovieClick,
            inlinePlayerViewModel = inlinePlayerViewModel,
            bestLink = bestLink,
            links = linksForActiveGroup,
            onSelectQuality = { userQuality = it },
            isLoading = isLoading,
            resumePositionMs = resumePositionMs,
            isPlayerActive = isPlayerActive,
            onPlayerActiveChange = { isPlayerActive = it },
            showQualityPicker = showQualityPicker,
            onShowQualityPickerChange = { showQualityPicker = it },
        )
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Quality picker
// ──────────────────────────────────────────────────────────────────────────────

@Composable
fun QualityPickerSheet(
    links: List<VideoLink>,
    downloadMeta: ContentStateHolder?,
    initialTab: Int = 0,
    downloadMode: Boolean = false,
    loadLinkDetails: (suspend () -> Any?)? = null,
    onSelect: (VideoLink) -> Unit,
    onDownload: (ContentStateHolder, VideoLink) -> Unit,
    onDismiss: () -> Unit,
) {
    // Grouping and the downloadable filter are redone only when the links list instance changes.
    val serverGroups = remember(links) { groupByServerFamily(links) }
    val downloadableLinks = remember(links) { links.filter { it.isDownloadable } }
    // downloadMode makes the two flags exclusive. Download mode with metadata and a downloadable
    // link shows the downloads-only list, while normal mode under the same conditions offers
    // downloads as an extra option. Missing metadata or no downloadable link turns both off.
    val canOfferDownload = !downloadMode && downloadMeta != null && downloadableLinks.isNotEmpty()
    val showDownloadsOnly = downloadMode && downloadMeta != null && downloadableLinks.isNotEmpty()

    val snackbarHost = remember { SnackbarHostState() }
    // Resolved during composition because stringResource is composable and cannot be called from
    // the coroutine that shows the snackbar.
    val addedMessage = stringResource(R.string.downloads_added_snackbar)
    val scope = rememberCoroutineScope()

    var selectedLink by remember { mutableStateOf<VideoLink?>(null) }
    var linkDetails by remember { mutableStateOf<Any?>(null) }
    var isLoadingDetails by remember { mutableStateOf(false) }

    // Load the extra data for the picked link once one is chosen
    LaunchedEffect(selectedLink) {
        // The loader takes no argument, so its result depends only on the supplied lambda, not on
        // which link was picked.
        val load = loadLinkDetails ?: return@LaunchedEffect
        if (selectedLink == null) return@LaunchedEffect
        isLoadingDetails = true
        linkDetails = load()
        isLoadingDetails = false
    }

    // Tapping outside the dialog or pressing back calls onDismiss. Closing after a pick is left to
    // the caller's callbacks.
    Dialog(onDismissRequest = onDismiss) {
        QualityPickerDialogContent(
            downloadMeta = downloadMeta,
            showDownloadsOnly = showDownloadsOnly,
            canOfferDownload = canOfferDownload,
            initialTab = initialTab,
            selectedLink = selectedLink,
            onSelectLink = { selectedLink = it },
            snackbarHost = snackbarHost,
            onDownload = onDownload,
            scope = scope,
            addedMessage = addedMessage,
            isLoadingDetails = isLoadingDetails,
            linkDetails = linkDetails,
            downloadableLinks = downloadableLinks,
            loadLinkDetails = loadLinkDetails,
            serverGroups = serverGroups,
            onSelect = onSelect,
        )
    }
}

@Composable
fun ServerGroupItem(
    group: ServerGroup,
    onClick: () -> Unit,
) {
    // maxOf needs at least one link in the group. The accent then uses the same four rank bands as
    // the downloadable link rows.
    val bestRank = group.links.maxOf { qualityRankOf(it.quality) }
    val accent = Color(
        when {
            bestRank >= 1080 -> 0xFF4CAF50
            bestRank >= 720  -> 0xFF2196F3
            bestRank >  0    -> 0xFFFF9800
            else             -> 0xFF9E9E9E
        }
    )
    // Several links show a count label from resources, e.g. "3" substituted for three links. A
    // single link with a positive rank shows e.g. "1080p", and otherwise "Auto".
    val qualityLabel = if (group.links.size > 1) {
        stringResource(R.string.picker_qualities_available, group.links.size)
    } else if (bestRank > 0) {
        "${bestRank}p"
    } else {
        "Auto"
    }
    // The "__mbox__" family gets the localized main-server name; every other family shows its own
    // displayName.
    val serverName = if (group.familyKey == "__mbox__") {
        stringResource(R.string.picker_server_main)
    } else {
        group.displayName
    }

    Surface(
        onClick  = onClick,
        shape    = RoundedCornerShape(14.dp),
        color    = MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.fillMaxWidth(),
    ) {
        ServerGroupItemContent(accent, serverName, qualityLabel)
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Shimmer skeleton
// ──────────────────────────────────────────────────────────────────────────────

@Composable
internal fun ShimmerDetailScreen() {
    // A placeholder laid out like the detail screen: a backdrop, a 200dp title bar, and three 13dp
    // text lines with 16dp side padding.
    Column(
        Modifier
            .fillMaxSize(),
    ) {
        ShimmerBackdrop()
        Spacer(Modifier.height(16.dp))
        ShimmerBox(width = 200.dp, height = 22.dp, modifier = Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        repeat(3) {
            ShimmerBox(
                width = 300.dp,
                height = 13.dp,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            )
        }
    }
}
