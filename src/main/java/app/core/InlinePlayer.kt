/*
 * Drives an embedded player owned by the view model through Compose effects. The player instance,
 * failure flag and subtitle URL come from the view model's state flows, and the ad flag comes from
 * AdGate. Effects keyed on these values start or pause playback, load subtitle cues and set
 * playWhenReady. A 250 ms loop copies the player's position and duration into two state holders
 * that the subtitle overlay, the retry action and PlaybackSaver read. When the player leaves
 * composition, the view model is paused and the saver receives a stop event.
 */
package app.core

import android.app.Activity
import android.view.LayoutInflater
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay
import norrarix.ott.R
import norrarix.ott.ads.AdGate
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.details.InlinePlayerViewModel
import norrarix.ott.presentation.player.WatchRecordViewModel

/**
 * A player embedded in a screen (a detail page, or the downloads list playing a saved file):
 * plays [videoUrl] while [isVisible], pauses while an ad is on, shows the link's subtitle and a
 * back row with the title. It records the start in the watch history when a link starts playing,
 * and [PlaybackSaver] saves the position when the lifecycle stops or the player leaves.
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun InlineVideoPlayer(
    viewModel: InlinePlayerViewModel,
    videoUrl: VideoLink?,
    mediaId: Int,
    mediaType: String,
    isVisible: Boolean,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = "",
    episodeId: String? = null,
    episodeSeasonNumber: Int? = null,
    episodeNumber: Int? = null,
    posterPath: String? = null,
    resumePositionMs: Long = 0L,
    backdropPath: String? = null,
    year: String? = null,
) {
    val context = LocalContext.current
    val recordViewModel: WatchRecordViewModel = hiltViewModel()
    val player by viewModel.exoPlayerState.collectAsState()
    val failed by viewModel.playbackFailed.collectAsState()
    val subtitleUrl by viewModel.autoSubtitleUrl.collectAsState()
    val adActive by AdGate.active.collectAsState()
    // Buffering starts true, so the spinner shows until the listener first reports a state other
    // than buffering.
    var buffering by remember { mutableStateOf(true) }
    // The holder object itself is kept because PlaybackSaver receives it and reads whatever value
    // the polling loop last wrote at save time.
    val position = remember { mutableLongStateOf(0L) }
    var positionMs by position
    val duration = remember { mutableLongStateOf(0L) }
    var cues by remember { mutableStateOf<List<SubtitleCue>>(emptyList()) }

    // This effect reruns whenever the link or visibility changes. Showing the player again with
    // the same link calls play and recordStart again.
    LaunchedEffect(videoUrl, isVisible) {
        if (videoUrl != null && isVisible) {
            viewModel.play(context, videoUrl, resumePositionMs)
            recordViewModel.recordStart(mediaId, mediaType, title, posterPath, backdropPath, year, episodeSeasonNumber, episodeNumber)
        } else viewModel.pause()
    }
    // Dubbed versions of this title, for the screens that offer them.
    LaunchedEffect(mediaId, mediaType, episodeSeasonNumber, episodeNumber) {
        // A mediaId of 0 or a blank title skips the lookup. A null season or episode is sent as 0.
        if (mediaId != 0 && title.isNotBlank()) {
            viewModel.fetchDubVariants(mediaId, mediaType, title, episodeSeasonNumber ?: 0, episodeNumber ?: 0)
        }
    }
    LaunchedEffect(subtitleUrl) {
        val url = subtitleUrl
        // A null URL clears the cues at once, and a new URL replaces the cues only after loading
        // finishes.
        cues = if (url == null) emptyList() else loadSubtitleCues(context, url)
    }
    LaunchedEffect(adActive, player) {
        val exo = player ?: return@LaunchedEffect
        // Playback proceeds only when no ad is on and the player is visible. For example, an ad
        // ending while visible sets true, and any ad sets false.
        exo.playWhenReady = !adActive && isVisible
    }
    // The listener is attached to the current player instance, and onDispose removes it from that
    // same captured instance when the player changes.
    DisposableEffect(player) {
        val exo = player
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Any state other than buffering, such as ready or ended, clears the flag.
                buffering = state == Player.STATE_BUFFERING
            }
        }
        exo?.addListener(listener)
        onDispose { exo?.removeListener(listener) }
    }
    LaunchedEffect(player) {
        val exo = player ?: return@LaunchedEffect
        // The loop ends only when this effect is cancelled, which happens when the player instance
        // changes or the composable leaves.
        while (true) {
            positionMs = exo.currentPosition
            duration.longValue = exo.duration
            delay(250)
        }
    }
    // Keyed on Unit, so this pauses only on final disposal and not on recomposition.
    DisposableEffect(Unit) {
        onDispose { viewModel.pause() }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, mediaId, mediaType) {
        // A non-Activity context is passed as null. The saver is rebuilt when the lifecycle owner
        // or the media changes.
        val saver = PlaybackSaver(context as? Activity, viewModel, recordViewModel, mediaId, mediaType, position, duration)
        lifecycleOwner.lifecycle.addObserver(saver)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(saver)
            // The player leaving (back, or its screen closing) is a stop too.
            saver.onStateChanged(lifecycleOwner, Lifecycle.Event.ON_STOP)
        }
    }
    // Back is intercepted only while the player is visible, so a hidden player leaves back
    // handling to the screen.
    BackHandler(enabled = isVisible) { onBack() }

    Box(modifier.background(Color.Black)) {
        if (isVisible) {
            // The view is built only while visible. The factory inflates it once, and update
            // rebinds it to the current player on each recomposition.
            AndroidView(
                factory = { ctx ->
                    (LayoutInflater.from(ctx).inflate(R.layout.player_view_texture, null) as PlayerView).apply {
                        useController = true
                        // The view's own buffering indicator is turned off because the Compose
                        // spinner below covers that state.
                        setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                    }
                },
                update = { view -> view.player = player },
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Cues follow the polled position, so subtitle changes land in steps of up to 250 ms.
        if (cues.isNotEmpty()) SubtitleOverlay(cues, positionMs, Modifier.fillMaxSize())
        // The spinner is hidden whenever the error panel would show, so the two never overlap.
        if (buffering && !failed && videoUrl != null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
        }
        Row(
            Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.6f), Color.Transparent)))
                .padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back), tint = Color.White)
            }
            // Both numbers must be present for the episode label. For example, title "Show" with
            // season 2 and episode 5 gives "Show" plus two spaces plus the formatted label.
            val label = if (episodeSeasonNumber != null && episodeNumber != null) {
                "$title  " + stringResource(R.string.player_episode_label, episodeSeasonNumber, episodeNumber)
            } else title
            Text(label, color = Color.White, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (failed || videoUrl == null) {
            // Retry releases the player and replays from the last polled position. With no link,
            // retry does nothing, and only close helps.
            PlayerErrorPanel(
                message = stringResource(R.string.tv_player_error_subtitle),
                onRetry = { videoUrl?.let { viewModel.release(); viewModel.play(context, it, positionMs) } },
                onClose = onBack,
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}
