/*
 * Plays a title full screen from the links that PlayerViewModel already holds; the view model owns
 * the ExoPlayer, and this screen keeps only UI state. On first composition it starts the best
 * link, records the watch start and, for a single HLS link, asks for its quality variants. Effects
 * keyed on the player follow buffering, poll the position every 250 ms, save progress, pause for
 * ads and treat long buffering as a stall. Every pick of a link, an episode or a dub sets
 * currentLink before calling switchLink, which keeps the subtitle effect and the picker highlight
 * in step.
 */
package app.core

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import kotlinx.coroutines.delay
import norrarix.ott.R
import norrarix.ott.ads.AdGate
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.bestQuality
import norrarix.ott.presentation.player.PlayerViewModel
import norrarix.ott.presentation.player.WatchRecordViewModel

/**
 * The phone player: plays the links the detail screen stored, with the server/quality and episode
 * pickers, a buffering watchdog, retry on failure, watch progress and the link's own subtitle.
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(
    navController: NavController,
    mediaType: String,
    mediaId: Int,
    title: String,
    viewModel: PlayerViewModel = hiltViewModel(),
    watchRecordViewModel: WatchRecordViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // The player is collected as state, so each effect keyed on it restarts when the view model
    // replaces or clears its ExoPlayer.
    val player by viewModel.exoPlayerState.collectAsState()
    // While failed is true, the spinner and top bar are hidden and the error panel is shown
    // instead.
    val failed by viewModel.playbackFailed.collectAsState()
    // A non-null list opens the dub picker at the end of this function;
    // dismissEpisodeVariantPicker clears it.
    val pendingVariants by viewModel.pendingVariants.collectAsState()
    val adActive by AdGate.active.collectAsState()

    // These are local state copies, so the pickers recompose when the callbacks below replace the
    // links or the title.
    var links by remember { mutableStateOf(viewModel.links) }
    // This value only covers the first frame; the start effect then sets this same link, or a
    // fallback.
    var currentLink by remember { mutableStateOf(viewModel.links.bestQuality()) }
    // The view model's title wins; the navigation argument is used only when that title is blank.
    var screenTitle by remember { mutableStateOf(viewModel.title.ifBlank { title }) }
    var controlsVisible by remember { mutableStateOf(true) }
    // Starts as true so the spinner shows until a player reports its state.
    var buffering by remember { mutableStateOf(true) }
    var showLinks by remember { mutableStateOf(false) }
    var showEpisodes by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var scaleMode by remember { mutableStateOf(ScaleMode.FIT) }
    // Holds the position that the subtitle overlay reads; the polling loop below refreshes it.
    var positionMs by remember { mutableLongStateOf(0L) }
    var cues by remember { mutableStateOf<List<SubtitleCue>>(emptyList()) }

    // Start once: the best stored link (or the fallback video), then the history entry.
    LaunchedEffect(Unit) {
        // With no stored links, the view model's startUrl is played under the quality label Auto.
        val link = viewModel.links.bestQuality() ?: VideoLink(quality = "Auto", url = viewModel.startUrl)
        currentLink = link
        viewModel.initPlayer(context, link)
        viewModel.rememberSelectedProvider(link)
        viewModel.recordWatchStart(watchRecordViewModel, mediaId, mediaType)
        // A lone HLS link is split into its qualities for the picker.
        if (viewModel.links.size == 1 && link.url.contains(".m3u8")) {
            // The callback copies the enlarged list into local state. Once that list holds more
            // than one entry, the quality button appears.
            viewModel.fetchAndParseQualities(link) { links = viewModel.links }
        }
    }

    // The link's own subtitle: attached to the media item when it is a remote file, and drawn
    // from its parsed cues either way.
    LaunchedEffect(currentLink?.subtitleUrl, player) {
        // With no subtitle, or a blank one, any cues left from the previous link are cleared and
        // the effect stops here.
        val sub = currentLink?.subtitleUrl?.takeIf { it.isNotBlank() } ?: run { cues = emptyList(); return@LaunchedEffect }
        // Cues are loaded before the player check, so the overlay can show them even while no
        // player exists yet.
        cues = loadSubtitleCues(context, sub)
        val exo = player ?: return@LaunchedEffect
        val link = currentLink ?: return@LaunchedEffect
        // The subtitle is attached to the media item only when a remote file gave no parsed cues.
        // In every other case the overlay draws the cues and the source is left alone.
        if (cues.isEmpty() && sub.startsWith("http")) {
            val mime = if (sub.substringBefore('?').endsWith(".vtt")) MimeTypes.TEXT_VTT else MimeTypes.APPLICATION_SUBRIP
            val config = MediaItem.SubtitleConfiguration.Builder(Uri.parse(sub))
                .setMimeType(mime)
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build()
            // The source is swapped at the current position, so adding the subtitle does not
            // restart the video; a null source leaves playback unchanged.
            viewModel.buildMediaSource(link.url, config)?.let { source ->
                exo.setMediaSource(source, exo.currentPosition)
                exo.prepare()
            }
        }
    }

    // Buffering and position follow the player.
    DisposableEffect(player) {
        // The player is captured locally so that onDispose removes the listener from the same
        // player it was added to, even after the state has changed.
        val exo = player
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                buffering = state == Player.STATE_BUFFERING
            }
        }
        exo?.addListener(listener)
        // This is set at once because the listener only hears later changes. A null player also
        // counts as buffering, so the spinner shows while no player exists.
        buffering = exo?.playbackState == Player.STATE_BUFFERING || exo == null
        onDispose { exo?.removeListener(listener) }
    }
    LaunchedEffect(player) {
        val exo = player ?: return@LaunchedEffect
        // The tick counter restarts with each new player, so progress saving starts counting again
        // from zero.
        var ticks = 0
        while (true) {
            positionMs = exo.currentPosition
            // Progress is saved on every 40th tick of 250 ms, which is about every 10 s. ExoPlayer
            // reports a non-positive duration until it is known, and such values are skipped.
            if (++ticks % 40 == 0 && exo.duration > 0) {
                watchRecordViewModel.updateProgress(mediaId, mediaType, exo.currentPosition, exo.duration)
            }
            delay(250)
        }
    }
    // Stuck buffering counts as a failure of the link.
    LaunchedEffect(buffering, player) {
        // The effect is keyed on buffering, so leaving buffering cancels it before the delay ends.
        // onStalled therefore fires only after one unbroken buffering stretch that lasts the whole
        // STALL_TIMEOUT_MS.
        if (buffering && player != null) {
            delay(PlayerViewModel.STALL_TIMEOUT_MS)
            viewModel.onStalled()
        }
    }
    // The ad gate: nothing plays while an ad is on.
    LaunchedEffect(adActive, player) {
        val exo = player ?: return@LaunchedEffect
        // Playback resumes when an ad ends, and each new player is also told to play unless an ad
        // is showing.
        if (adActive) exo.pause() else exo.play()
    }

    DisposableEffect(Unit) {
        // The keep-screen-on flag is set only when the context is an Activity; otherwise both
        // steps do nothing.
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Progress is saved before forceReleasePlayer, so the last position is stored while
            // the player can still report it.
            viewModel.exoPlayer?.let { exo ->
                if (exo.duration > 0) watchRecordViewModel.updateProgress(mediaId, mediaType, exo.currentPosition, exo.duration)
            }
            viewModel.forceReleasePlayer()
        }
    }

    BackHandler {
        // Back closes an open picker first and leaves the screen only when neither picker is open.
        when {
            showLinks -> showLinks = false
            showEpisodes -> showEpisodes = false
            else -> navController.popBackStack()
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The PlayerView is inflated once in factory. update reattaches the current player and
        // resize mode on each recomposition, so a new player or scale mode reaches the view.
        AndroidView(
            factory = { ctx ->
                (LayoutInflater.from(ctx).inflate(R.layout.player_view_surface, null) as PlayerView).apply {
                    useController = true
                    // The view's own buffering spinner is off; the Compose indicator below takes
                    // its place.
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                    // The built-in controller's visibility drives the Compose top bar, so both
                    // appear and hide together.
                    setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { v ->
                        controlsVisible = v == android.view.View.VISIBLE
                    })
                }
            },
            update = { view ->
                view.player = player
                view.resizeMode = scaleMode.resizeMode
            },
            modifier = Modifier.fillMaxSize(),
        )

        if (cues.isNotEmpty()) SubtitleOverlay(cues, positionMs, Modifier.fillMaxSize())

        if (buffering && !failed) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
        }

        // The top bar follows the controller and stays hidden while the error panel is shown.
        if (controlsVisible && !failed) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.7f), Color.Transparent)))
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back), tint = Color.White)
                }
                Text(
                    text = screenTitle,
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // Cycles through the ScaleMode entries in declaration order, wrapping from the
                // last back to the first.
                IconButton(onClick = {
                    val modes = ScaleMode.entries
                    scaleMode = modes[(scaleMode.ordinal + 1) % modes.size]
                }) {
                    Icon(Icons.Filled.AspectRatio, contentDescription = stringResource(R.string.cd_resize_video), tint = Color.White)
                }
                // The quality button appears only when there is another link to switch to.
                if (links.size > 1) {
                    IconButton(onClick = { showLinks = true }) {
                        Icon(Icons.Filled.HighQuality, contentDescription = stringResource(R.string.picker_choose_quality), tint = Color.White)
                    }
                }
                if (viewModel.episodeList.isNotEmpty()) {
                    IconButton(onClick = { showEpisodes = true }) {
                        Icon(Icons.AutoMirrored.Filled.List, contentDescription = stringResource(R.string.detail_episode), tint = Color.White)
                    }
                }
            }
        }

        // Retry is handed to the view model, and this screen never resets failed itself.
        if (failed) {
            PlayerErrorPanel(
                message = stringResource(R.string.tv_player_error_subtitle),
                onRetry = { viewModel.retryPlayback() },
                onClose = { navController.popBackStack() },
                modifier = Modifier.align(Alignment.Center),
            )
        }

        // message is set only by a failed episode fetch, and both the dismiss action and the close
        // button clear it.
        message?.let { text ->
            AlertDialog(
                onDismissRequest = { message = null },
                confirmButton = { TextButton(onClick = { message = null }) { Text(stringResource(R.string.xt_action_close)) } },
                title = { Text(stringResource(R.string.error_generic_title)) },
                text = { Text(text) },
            )
        }
    }

    if (showLinks) {
        // selected is -1 when no link matches both URL and quality, which leaves no row marked. A
        // pick keeps the current position, so changing quality continues where playback was.
        PickerDialog(
            title = stringResource(R.string.picker_choose_quality),
            items = links.map { linkLabel(it) },
            selected = links.indexOfFirst { it.url == currentLink?.url && it.quality == currentLink?.quality },
            onDismiss = { showLinks = false },
            onPick = { i ->
                showLinks = false
                val link = links[i]
                currentLink = link
                viewModel.switchLink(link, viewModel.exoPlayer?.currentPosition ?: 0L)
            },
        )
    }

    // A fetched episode replaces the list and the title. If its links have no best entry, playback
    // stays on the old link.
    if (showEpisodes) {
        val episodes = viewModel.episodeList
        PickerDialog(
            title = stringResource(R.string.detail_episode),
            items = episodes.map { stringResource(R.string.player_episode_label, it.season, it.episode) + "  " + it.title },
            selected = viewModel.currentEpIndex,
            onDismiss = { showEpisodes = false },
            onPick = { i ->
                showEpisodes = false
                viewModel.fetchEpisode(
                    episodes[i],
                    onSuccess = { newLinks, newTitle ->
                        links = newLinks
                        screenTitle = newTitle
                        newLinks.bestQuality()?.let { link ->
                            currentLink = link
                            // A new episode starts from position zero, unlike a quality switch.
                            viewModel.switchLink(link, 0L)
                        }
                    },
                    onError = { message = it },
                )
            },
        )
    }

    // No row is marked because the dub is not yet chosen. The dialog stays up until a pick or a
    // dismiss clears pendingVariants.
    pendingVariants?.let { variants ->
        PickerDialog(
            title = stringResource(R.string.picker_choose_dub),
            items = variants.map { linkLabel(it) },
            selected = -1,
            onDismiss = { viewModel.dismissEpisodeVariantPicker() },
            onPick = { i ->
                val link = variants[i]
                viewModel.dismissEpisodeVariantPicker()
                currentLink = link
                viewModel.switchLink(link, 0L)
            },
        )
    }
}

/** "1080p · Prime A", or the quality alone. */
internal fun linkLabel(link: VideoLink): String =
    listOfNotNull(link.quality.takeIf { it.isNotBlank() }, link.provider?.takeIf { it.isNotBlank() })
        .joinToString(" · ")
        .ifBlank { link.url.substringAfterLast('/').substringBefore('?') }

/** The playback error box: what went wrong, Retry and Close. */
@Composable
internal fun PlayerErrorPanel(message: String, onRetry: () -> Unit, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // The outer 24 dp keeps the box off the screen edges; the padding after the background spaces
    // the content inside it.
    Column(
        modifier
            .padding(24.dp)
            .background(Color(0xE6151515), RoundedCornerShape(12.dp))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.player_playback_error_title), color = Color.White, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))
        Text(message, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(16.dp))
        // Retry and Close only call back, and the caller decides what each one does.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = onRetry) { Text(stringResource(R.string.action_retry)) }
            OutlinedButton(onClick = onClose) { Text(stringResource(R.string.xt_action_close)) }
        }
    }
}

/** A titled list to pick one entry from; [selected] is marked. */
@Composable
internal fun PickerDialog(
    title: String,
    items: List<String>,
    selected: Int,
    onDismiss: () -> Unit,
    onPick: (Int) -> Unit,
) {
    // Picking a row does not close this dialog; each caller's onPick hides it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.xt_action_close)) } },
        title = { Text(title) },
        text = {
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                // onPick receives positions in items, so callers index the same list they built
                // the labels from.
                itemsIndexed(items) { i, label ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { onPick(i) }
                            .padding(vertical = 12.dp, horizontal = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Every row draws this 6 by 18 dp bar, transparent unless the row is
                        // selected, so the labels line up whether a row is marked or not.
                        Box(
                            Modifier
                                .width(6.dp)
                                .height(18.dp)
                                .background(if (i == selected) MaterialTheme.colorScheme.primary else Color.Transparent)
                        )
                        Spacer(Modifier.width(10.dp))
                        // Long labels are cut to two lines, and the list is capped at 360 dp with
                        // its own scrolling.
                        Text(label, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        },
    )
}
