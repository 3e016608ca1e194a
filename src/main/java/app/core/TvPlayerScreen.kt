/*
 * Shows a full-screen video player driven by a TV remote, on top of a view model that owns the
 * Media3 player, and keeps a set of remembered UI states in step with it. On first composition it
 * picks the best link, starts the player, records the watch start, and requests dub variants and
 * subtitles. Later effects poll the position every 250 ms, save progress, watch for stalls, hide
 * the bar and pause during ads. Keys reach the root box first through preview handling, which acts
 * only while the bar is hidden and no menu is open. Otherwise keys fall through to the focused bar
 * button or side-panel row. All four menus share one side panel, whose picks switch links, dubs,
 * subtitles or episodes through the view model, and leaving the screen saves final progress and
 * releases the player.
 */
package app.core

import android.app.Activity
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import norrarix.ott.R
import norrarix.ott.ads.AdGate
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.bestQuality
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.data.remote.subtitles.SubtitleManager
import norrarix.ott.presentation.player.WatchRecordViewModel
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

/** The menus of the TV player's control bar. */
private enum class TvMenu { SERVERS, DUBS, SUBTITLES, EPISODES }

/**
 * The TV player, driven by the remote: OK plays/pauses, left/right seek by ten seconds, up/down
 * show the control bar; the bar opens the server, dub, subtitle and episode menus. Failures go
 * through [TvPlayerViewModel]'s retry and provider switch; the error panel offers Retry.
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun TvPlayerScreen(
    navController: NavController,
    mediaType: String,
    mediaId: Int,
    title: String,
    viewModel: TvPlayerViewModel = hiltViewModel(),
    watchRecordViewModel: WatchRecordViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each flow is collected as state, so a new player, a failure flag or a new dub list
    // recomposes the screen and restarts every effect keyed on that value.
    val player by viewModel.playerFlow.collectAsState()
    val failed by viewModel.playbackFailed.collectAsState()
    val rateLimited by viewModel.rateLimited.collectAsState()
    val resolving by viewModel.resolvingEmbed.collectAsState()
    val dubVariants by viewModel.dubVariants.collectAsState()
    val selectedDub by viewModel.selectedDubSubjectId.collectAsState()
    val subtitleLanguage by viewModel.subtitleLanguage.collectAsState()
    val adActive by AdGate.active.collectAsState()

    // Falls back to the navigation title when the provider title is blank, and is replaced by the
    // episode title after an episode loads.
    var screenTitle by remember { mutableStateOf(viewModel.providerTitle.ifBlank { title }) }
    // The URL of the link now playing, which the server menu uses to mark its selected row; it is
    // null when there are no links, until the start effect sets it.
    var currentUrl by remember { mutableStateOf(viewModel.links.bestQuality()?.url) }
    var controlsVisible by remember { mutableStateOf(true) }
    // touch() updates this, and the auto-hide effect is keyed on it, so each interaction restarts
    // that effect's five-second wait.
    var lastInteraction by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var menu by remember { mutableStateOf<TvMenu?>(null) }
    // Starts true so the spinner shows before any player exists.
    var buffering by remember { mutableStateOf(true) }
    var positionMs by remember { mutableLongStateOf(0L) }
    var durationMs by remember { mutableLongStateOf(0L) }
    var subtitles by remember { mutableStateOf<List<OpenSubtitle>>(emptyList()) }
    var cues by remember { mutableStateOf<List<SubtitleCue>>(emptyList()) }
    var subtitleName by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // Held as Any? because the view factory takes it in that form; every reader casts it back to
    // ScaleMode.
    val scaleState = remember { mutableStateOf<Any?>(ScaleMode.FIT) }
    val viewState = remember { mutableStateOf<Any?>(null) }
    val rootFocus = remember { FocusRequester() }
    val barFocus = remember { FocusRequester() }
    // Set when OK toggles playback with the bar hidden. That press makes the bar appear and
    // focuses its play button, so the matching KeyUp would reach that button and toggle playback a
    // second time; this flag lets the root swallow that one KeyUp.
    var okTaken by remember { mutableStateOf(false) }

    // getOrNull makes an out-of-range index give null, so season and episode become 0, which the
    // subtitle request below treats as absent.
    val episodeNow = viewModel.episodes.getOrNull(viewModel.currentEp)
    val season = episodeNow?.season ?: 0
    val episode = episodeNow?.episode ?: 0

    // Shows the bar and restarts its hide timer; every handled key and every menu close calls it.
    fun touch() {
        controlsVisible = true
        lastInteraction = System.currentTimeMillis()
    }

    LaunchedEffect(Unit) {
        // With no links, playback starts from the view model's start URL under an "Auto" label.
        val link = viewModel.links.bestQuality() ?: VideoLink(quality = "Auto", url = viewModel.startUrl)
        currentUrl = link.url
        viewModel.initPlayer(context, link)
        viewModel.recordWatchStart(watchRecordViewModel, mediaId, mediaType)
        // Uses the part of the view model title before " · ", or the whole title when the
        // separator is absent, and the navigation title when that part is blank.
        viewModel.fetchDubVariants(mediaId, mediaType, viewModel.title.substringBefore(" · ").ifBlank { title }, season, episode)
        // The link's own subtitle joins the fetched ones as Arabic, unless they bring an Arabic one.
        fun offer(fetched: List<OpenSubtitle>) = scope.launch {
            val merged = mutableStateOf<List<OpenSubtitle>?>(null)
            ArabicSubtitleLoader({ fetched }, mutableStateOf(link), merged, mutableStateOf(false)).load()
            subtitles = merged.value.orEmpty()
        }
        // Season and episode are sent only for "tv" media with positive numbers; otherwise null is
        // passed, so films and unknown episodes are looked up by id alone. An error still goes
        // through offer, with an empty list, so the link's own subtitle can be offered.
        viewModel.fetchSubtitles(
            mediaType, mediaId,
            season.takeIf { mediaType == "tv" && it > 0 }, episode.takeIf { mediaType == "tv" && it > 0 },
            onResult = { offer(it) },
            onError = { offer(emptyList()) },
        )
        // Focus starts on the root box so its preview key handler sees the first remote press.
        rootFocus.requestFocus()
    }

    // The preferred language's first subtitle is shown without asking.
    LaunchedEffect(subtitles, subtitleLanguage) {
        // Returns early once any subtitle is showing, so a list or language change never overrides
        // the viewer's pick. A failed download leaves cues empty and the name null, so a later
        // change can try again.
        if (subtitleName != null) return@LaunchedEffect
        val preferred = subtitles.firstOrNull { it.iso639.equals(subtitleLanguage, ignoreCase = true) } ?: return@LaunchedEffect
        SubtitleManager.downloadSubtitle(context, preferred).getOrNull()?.let { file ->
            cues = parseSubtitles(file).orEmpty()
            subtitleName = preferred.languageName.ifBlank { preferred.subFileName }
        }
    }

    // Keyed on the player, so a new instance gets the listener and the old one loses it on
    // dispose.
    DisposableEffect(player) {
        val exo = player
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                buffering = state == Player.STATE_BUFFERING
            }
        }
        exo?.addListener(listener)
        // The listener reports only changes, so the current state is read once here; a null player
        // counts as buffering, which keeps the spinner up while loading.
        buffering = exo == null || exo.playbackState == Player.STATE_BUFFERING
        onDispose { exo?.removeListener(listener) }
    }
    LaunchedEffect(player) {
        val exo = player ?: return@LaunchedEffect
        var ticks = 0
        while (true) {
            positionMs = exo.currentPosition.coerceAtLeast(0L)
            // Media3 reports an unknown duration as a negative value, which is clamped to 0 here;
            // the progress bar and progress saves treat 0 as unknown.
            durationMs = exo.duration.coerceAtLeast(0L)
            // With a 250 ms delay, every 40th tick is about ten seconds, so progress is saved
            // roughly every ten seconds, and only once the duration is known.
            if (++ticks % 40 == 0 && durationMs > 0) {
                watchRecordViewModel.updateProgress(mediaId, mediaType, positionMs, durationMs)
            }
            delay(250)
        }
    }
    // Restarts whenever buffering flips. If buffering stays true for the whole timeout, onStalled
    // runs; ending the buffer cancels the delay first.
    LaunchedEffect(buffering, player) {
        if (buffering && player != null) {
            delay(TvPlayerViewModel.STALL_TIMEOUT_MS)
            viewModel.onStalled()
        }
    }
    // The control bar hides after five quiet seconds while playing.
    LaunchedEffect(controlsVisible, lastInteraction, menu) {
        if (controlsVisible && menu == null) {
            delay(5_000)
            // The bar stays up while paused; a key press, a changed menu or a change in visibility
            // restarts this wait.
            if (player?.isPlaying == true) {
                controlsVisible = false
                rootFocus.requestFocus()
            }
        }
    }
    LaunchedEffect(adActive, player) {
        val exo = player ?: return@LaunchedEffect
        // Because it also runs when a player first appears with no ad active, this is what starts
        // playback.
        if (adActive) exo.pause() else exo.play()
    }
    // Keeps the screen awake for the life of the screen.
    DisposableEffect(Unit) {
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Reads the view model's player directly, because the collected state may already be
            // stale at dispose. The final position is saved only when the duration is known, and
            // then the player is released.
            viewModel.player?.let { exo ->
                if (exo.duration > 0) watchRecordViewModel.updateProgress(mediaId, mediaType, exo.currentPosition, exo.duration)
            }
            viewModel.releasePlayer()
        }
    }

    // Back first closes an open menu, then hides the bar while playing; only when neither applies
    // does it leave the screen.
    BackHandler {
        when {
            menu != null -> { menu = null; touch() }
            controlsVisible && player?.isPlaying == true -> { controlsVisible = false; rootFocus.requestFocus() }
            else -> navController.popBackStack()
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .focusable()
            .onPreviewKeyEvent { event ->
                val okKey = event.key.nativeKeyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.key.nativeKeyCode == KeyEvent.KEYCODE_ENTER
                // Swallows the KeyUp that follows a root-handled OK press, then resets the flag.
                if (event.type == KeyEventType.KeyUp && okKey && okTaken) { okTaken = false; return@onPreviewKeyEvent true }
                // Preview handlers run before the focused child's, so returning false here lets an
                // open menu's rows, or the visible bar's buttons, get keys.
                if (event.type != KeyEventType.KeyDown || menu != null) return@onPreviewKeyEvent false
                val exo = player
                when (event.key.nativeKeyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                        exo?.let { if (it.isPlaying) it.pause() else it.play() }
                        touch(); true
                    }
                    // Acts only while the bar is hidden; with the bar visible, left and right
                    // return false so focus moves between bar buttons. The target is clamped at 0,
                    // so rewinding 10 s from 4 s seeks to 0.
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND ->
                        if (!controlsVisible && exo != null) { exo.seekTo((exo.currentPosition - 10_000).coerceAtLeast(0)); touch(); true } else false
                    KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->
                        if (!controlsVisible && exo != null) { exo.seekTo(exo.currentPosition + 10_000); touch(); true } else false
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER ->
                        if (!controlsVisible) { exo?.let { if (it.isPlaying) it.pause() else it.play() }; okTaken = true; touch(); true } else false
                    // The bar composes only after controlsVisible turns true, so the focus request
                    // waits 50 ms. runCatching covers a requester that is not yet attached, which
                    // would otherwise throw.
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN ->
                        if (!controlsVisible) { touch(); scope.launch { delay(50); runCatching { barFocus.requestFocus() } }; true } else { touch(); false }
                    else -> false
                }
            }
    ) {
        // The factory builds the view once; update re-applies the player and resize mode whenever
        // they change. The built-in controller is off because the bar below replaces it.
        AndroidView(
            factory = { ctx -> LoadStateCallback(scaleState, viewState, 0)(ctx) as PlayerView },
            update = { view ->
                view.useController = false
                view.player = player
                view.resizeMode = (scaleState.value as ScaleMode).resizeMode
            },
            modifier = Modifier.fillMaxSize(),
        )

        // The overlay receives positionMs, so cue timing moves in the same 250 ms steps as the
        // poll.
        if (cues.isNotEmpty()) SubtitleOverlay(cues, positionMs, Modifier.fillMaxSize())

        // The spinner is hidden while the error panel is shown.
        if ((buffering || resolving) && !failed) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
        }

        if (controlsVisible && !failed) {
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                    .padding(horizontal = 48.dp, vertical = 24.dp)
            ) {
                Text(screenTitle, color = Color.White, style = MaterialTheme.typography.headlineSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(formatTime(positionMs), color = Color.White, style = MaterialTheme.typography.bodyMedium)
                    // Guards against a zero duration. For example, 30 000 ms of 120 000 ms gives
                    // 0.25.
                    LinearProgressIndicator(
                        progress = { if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f },
                        modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                    )
                    Text(formatTime(durationMs), color = Color.White, style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    val playing = player?.isPlaying == true
                    // barFocus is attached to this button, so both the up/down handler and the
                    // bar's own entry effect land focus on play/pause.
                    TvBarButton(if (playing) "❚❚" else "▶", Modifier.focusRequester(barFocus)) {
                        player?.let { if (it.isPlaying) it.pause() else it.play() }; touch()
                    }
                    // The server menu is offered only when there is more than one link to choose
                    // from.
                    if (viewModel.links.size > 1) TvBarButton(stringResource(R.string.picker_choose_quality)) { menu = TvMenu.SERVERS }
                    if (dubVariants.isNotEmpty()) TvBarButton(stringResource(R.string.picker_choose_dub)) { menu = TvMenu.DUBS }
                    if (subtitles.isNotEmpty()) TvBarButton(subtitleName ?: stringResource(R.string.subtitles_none_option)) { menu = TvMenu.SUBTITLES }
                    if (viewModel.episodes.isNotEmpty()) TvBarButton(stringResource(R.string.detail_episode)) { menu = TvMenu.EPISODES }
                    TvBarButton("⤢") {
                        val modes = ScaleMode.entries
                        // Steps to the next mode and wraps with the modulo, so the last mode
                        // returns to the first.
                        scaleState.value = modes[((scaleState.value as ScaleMode).ordinal + 1) % modes.size]
                        touch()
                    }
                }
            }
            // Runs each time the bar enters composition, so focus moves onto the bar whenever it
            // appears.
            LaunchedEffect(Unit) { runCatching { barFocus.requestFocus() } }
        }

        if (failed) {
            // Picks the rate-limit wording when the view model flagged rate limiting; Retry hands
            // recovery back to the view model.
            PlayerErrorPanel(
                message = stringResource(if (rateLimited) R.string.tv_player_error_subtitle_rate_limited else R.string.tv_player_error_subtitle),
                onRetry = { viewModel.retryPlayback() },
                onClose = { navController.popBackStack() },
                modifier = Modifier.align(Alignment.Center),
            )
        }

        message?.let { text ->
            Text(
                text,
                color = Color.White,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(24.dp)
                    .background(Color(0xCC000000), RoundedCornerShape(8.dp))
                    .padding(12.dp)
            )
            // Keyed on the text, so a new message restarts the four-second timer instead of being
            // cleared early.
            LaunchedEffect(text) { delay(4_000); message = null }
        }

        // The position is read when the panel composes, so server and dub switches resume near
        // where the viewer was.
        menu?.let { open ->
            val seekTo = player?.currentPosition ?: 0L
            val (heading, items, selected) = when (open) {
                TvMenu.SERVERS -> Triple(
                    stringResource(R.string.picker_choose_quality),
                    viewModel.links.map { linkLabel(it) },
                    viewModel.links.indexOfFirst { it.url == currentUrl },
                )
                TvMenu.DUBS -> Triple(
                    stringResource(R.string.picker_choose_dub),
                    dubVariants.map { it.label },
                    dubVariants.indexOfFirst { it.subjectId == selectedDub },
                )
                // Row 0 is always the "none" option, so subtitle i sits at row i + 1. That row is
                // marked selected only when no subtitle is showing.
                TvMenu.SUBTITLES -> Triple(
                    subtitleName ?: stringResource(R.string.subtitles_none_option),
                    listOf(stringResource(R.string.subtitles_none_option)) + subtitles.map { it.languageName.ifBlank { it.subFileName } },
                    if (subtitleName == null) 0 else -1,
                )
                TvMenu.EPISODES -> Triple(
                    stringResource(R.string.detail_episode),
                    viewModel.episodes.map { stringResource(R.string.player_episode_label, it.season, it.episode) + "  " + it.title },
                    viewModel.currentEp,
                )
            }
            // Any pick first closes the panel and restarts the bar's hide timer, then acts on the
            // menu that was open.
            TvSidePanel(heading, items, selected, Modifier.align(Alignment.CenterEnd), onDismiss = { menu = null; touch() }) { i ->
                menu = null
                touch()
                when (open) {
                    TvMenu.SERVERS -> viewModel.links.getOrNull(i)?.let { link ->
                        currentUrl = link.url
                        // Updating currentUrl first keeps the server menu's mark on the link now
                        // loading.
                        viewModel.switchLink(link, seekTo)
                    }
                    // currentUrl changes only once onReady returns the dub's link; a failure shows
                    // the generic error message.
                    TvMenu.DUBS -> dubVariants.getOrNull(i)?.let { variant ->
                        viewModel.selectDubVariant(variant, season, episode, seekTo,
                            onReady = { link -> currentUrl = link.url },
                            onFail = { message = context.getString(R.string.error_generic) })
                    }
                    // Row 0 clears the cues and name, which also lets the auto-select effect pick
                    // the preferred language again after a list or language change.
                    TvMenu.SUBTITLES -> if (i == 0) {
                        cues = emptyList(); subtitleName = null
                    } else subtitles.getOrNull(i - 1)?.let { sub ->
                        scope.launch {
                            val file = SubtitleManager.downloadSubtitle(context, sub).getOrNull()
                            val parsed = file?.let { parseSubtitles(it) }.orEmpty()
                            // A failed download and an empty parse both end here with a message,
                            // and any cues already showing are kept.
                            if (parsed.isEmpty()) message = context.getString(R.string.player_subtitle_download_failed)
                            else { cues = parsed; subtitleName = sub.languageName.ifBlank { sub.subFileName } }
                        }
                    }
                    // On success the old subtitles are dropped, and the new episode's best link
                    // plays from position 0.
                    TvMenu.EPISODES -> viewModel.episodes.getOrNull(i)?.let { ep ->
                        viewModel.loadEpisode(ep,
                            onReady = { links, newTitle ->
                                screenTitle = newTitle
                                cues = emptyList(); subtitleName = null; subtitles = emptyList()
                                links.bestQuality()?.let { link ->
                                    currentUrl = link.url; viewModel.switchLink(link, 0L)
                                    fun offer(fetched: List<OpenSubtitle>) = scope.launch {
                                        val merged = mutableStateOf<List<OpenSubtitle>?>(null)
                                        ArabicSubtitleLoader({ fetched }, mutableStateOf(link), merged, mutableStateOf(false)).load()
                                        subtitles = merged.value.orEmpty()
                                    }
                                    // Unlike the start request, this one does not check the media
                                    // type; it only drops season and episode numbers that are not
                                    // positive.
                                    viewModel.fetchSubtitles(
                                        mediaType, mediaId,
                                        ep.season.takeIf { it > 0 }, ep.episode.takeIf { it > 0 },
                                        onResult = { offer(it) },
                                        onError = { offer(emptyList()) },
                                    )
                                }
                            },
                            onFail = { message = it })
                    }
                }
            }
        }
    }
}

/**
 * Whole seconds only. For example, 3 725 000 ms gives total 3725, h 1, m 2, s 5, so "1:02:05"; 65
 * 000 ms has no hours and gives "01:05".
 */
private fun formatTime(ms: Long): String {
    val total = ms / 1000
    val h = total / 3600
    val m = (total / 60) % 60
    val s = total % 60
    return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
}

/** A focusable button of the control bar; OK activates it. */
@Composable
private fun TvBarButton(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { e ->
                val ok = e.key.nativeKeyCode == KeyEvent.KEYCODE_DPAD_CENTER || e.key.nativeKeyCode == KeyEvent.KEYCODE_ENTER
                // OK KeyDown is consumed but does nothing, and the click fires on KeyUp. This is
                // why the root must swallow the KeyUp of an OK press it already handled.
                if (ok && e.type == KeyEventType.KeyUp) { onClick(); true } else ok
            }
            .focusable()
            .background(if (focused) Color.White else Color.White.copy(alpha = 0.15f), RoundedCornerShape(20.dp))
            .padding(horizontal = 18.dp, vertical = 8.dp)
    ) {
        Text(label, color = if (focused) Color.Black else Color.White, style = MaterialTheme.typography.labelLarge)
    }
}

/** A list at the side of the screen, for the remote: up/down move, OK picks, Back closes. */
@Composable
private fun TvSidePanel(
    heading: String,
    items: List<String>,
    selected: Int,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    onPick: (Int) -> Unit,
) {
    val first = remember { FocusRequester() }
    // Starts the list scrolled to the selected row, so that row is composed and can take focus; a
    // -1 index starts at the top.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selected.coerceAtLeast(0))
    Column(
        modifier
            .fillMaxHeight()
            .width(360.dp)
            .background(Color(0xF0101010))
            .padding(20.dp)
    ) {
        Text(heading, color = Color.White, style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.picker_hint_nav_ok_back), color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(12.dp))
        LazyColumn(state = listState) {
            itemsIndexed(items) { i, label ->
                var focused by remember { mutableStateOf(false) }
                // The focus target follows the same clamp, so with no selection focus goes to row
                // 0. The highlight below uses the raw index, so -1 highlights nothing.
                val rowModifier = if (i == selected.coerceAtLeast(0)) Modifier.focusRequester(first) else Modifier
                Row(
                    rowModifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp)
                        .onFocusChanged { focused = it.isFocused }
                        .onKeyEvent { e ->
                            val code = e.key.nativeKeyCode
                            when {
                                (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) && e.type == KeyEventType.KeyUp -> { onPick(i); true }
                                // Back released on a row closes the panel and restarts the bar
                                // timer.
                                code == KeyEvent.KEYCODE_BACK && e.type == KeyEventType.KeyUp -> { onDismiss(); true }
                                else -> false
                            }
                        }
                        .focusable()
                        .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
                        .background(if (i == selected) Color.White.copy(alpha = 0.12f) else Color.Transparent, RoundedCornerShape(8.dp))
                        .padding(12.dp),
                ) {
                    Text(label, color = Color.White, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
    // Runs again when the labels change; runCatching covers a target row that is not composed when
    // focus is requested.
    LaunchedEffect(items) { if (items.isNotEmpty()) runCatching { first.requestFocus() } }
}
