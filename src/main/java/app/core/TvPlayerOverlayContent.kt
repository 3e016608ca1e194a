/*
 * Fills the content slot of an AnimatedVisibility with the TV player's episodes overlay. Each call
 * reads the current volume, builds or reuses two cached callbacks and passes them with the items
 * to TvEpisodesOverlay. The episode action receives nearly every player state holder, so it can
 * change playback and panel state. The interaction callback only needs seekPosition, the coroutine
 * scope and the focus requester. The body has no early skip, so both callbacks are checked against
 * their keys every time this slot is invoked.
 */
package app.core

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

/** Слот AnimatedVisibility → панель эпизодов с действиями. Извлечён из TvPlayerScreen.kt. */
internal class TvPlayerOverlayContent(
    val items: List<TvPlayerNavItem>,
    val viewModel: TvPlayerViewModel,
    val playbackState: State<PlaybackState?>,
    val streamUrl: String,
    val index: Int,
    val coroutineScope: CoroutineScope,
    val context: Context,
    val volumeState: MutableIntState,
    val showControls: MutableState<Boolean>,
    val showSettings: MutableState<Boolean>,
    val showQualityMenu: MutableState<Boolean>,
    val isSeeking: MutableState<Boolean>,
    val seekPosition: MutableState<Long?>,
    val isBuffering: MutableState<Boolean>,
    val isMuted: MutableState<Boolean>,
    val showSubtitles: MutableState<Boolean>,
    val subtitleIndex: MutableState<Int>,
    val audioTrackIndex: MutableState<Int>,
    val isFullscreen: MutableState<Boolean>,
    val showChannelList: MutableState<Boolean>,
    val showInfoBar: MutableState<Boolean>,
    val isPlaying: MutableState<Boolean>,
    val errorMessage: MutableState<String?>,
    val showAdGuardDialog: MutableState<Boolean>,
    val retryCount: MutableState<Int>,
    val lastTapTime: MutableState<Long>,
    val showSleepTimer: MutableState<Boolean>,
    val focusRequester: FocusRequester,
) : (AnimatedVisibilityScope, Composer, Int) -> Unit {

    override fun invoke(
        visibilityScope: AnimatedVisibilityScope,
        composer: Composer,
        changed: Int
    ) {
        // The trace calls are paired by the same isTraceInProgress check at the end.
        if (isTraceInProgress()) {
            traceEventStart(
                -1377963630,
                changed,
                -1,
                "norrarix.ott.presentation.tv.player.TvPlayerScreen.<anonymous>.<anonymous> (TvPlayerScreen.kt:1611)"
            )
        }
        // Reading intValue here ties this slot to the volume state, so a volume change recomposes
        // it and passes the new value down.
        val volume = volumeState.intValue
        composer.startReplaceGroup(-438641084)
        // Only these six inputs are keys. The MutableState holders and focusRequester are handed
        // to PlayerOverlayAction without being compared.
        val episodeClickInvalid = composer.changedInstance(viewModel) or composer.changed(playbackState) or
            composer.changed(streamUrl) or composer.changed(index) or
            composer.changedInstance(coroutineScope) or composer.changedInstance(context)
        var episodeClickRemembered = composer.rememberedValue()
        // Composer.Empty marks a slot that has never been filled, so the action is built at least
        // once on the first composition.
        if (episodeClickInvalid || episodeClickRemembered === Composer.Empty) {
            episodeClickRemembered = PlayerOverlayAction(
                viewModel,
                showControls,
                showSettings,
                showQualityMenu,
                isSeeking,
                seekPosition,
                isBuffering,
                isMuted,
                showSubtitles,
                subtitleIndex,
                audioTrackIndex,
                isFullscreen,
                showChannelList,
                showInfoBar,
                isPlaying,
                index,
                streamUrl,
                volumeState,
                errorMessage,
                showAdGuardDialog,
                retryCount,
                lastTapTime,
                playbackState,
                showSleepTimer,
                coroutineScope,
                context,
                focusRequester
            )
            composer.updateRememberedValue(episodeClickRemembered)
        }
        // The remembered value is typed Any?, so it is cast back to the one-argument callback that
        // TvEpisodesOverlay takes.
        @Suppress("UNCHECKED_CAST")
        val onEpisodeClick = episodeClickRemembered as (Any?) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-438639640)
        // Keyed on coroutineScope alone, so seekPosition and focusRequester stay as captured at
        // the last build and are refreshed only when the scope changes.
        val interactionInvalid = composer.changedInstance(coroutineScope)
        var interactionRemembered = composer.rememberedValue()
        if (interactionInvalid || interactionRemembered === Composer.Empty) {
            interactionRemembered = FocusCallback(
                seekPosition,
                coroutineScope,
                focusRequester,
                3
            )
            composer.updateRememberedValue(interactionRemembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onUserInteraction = interactionRemembered as () -> Unit
        composer.endReplaceGroup()
        // The final 0 passes no change bits, which leaves TvEpisodesOverlay to compare its inputs
        // itself.
        TvEpisodesOverlay(
            items,
            volume,
            onEpisodeClick,
            onUserInteraction,
            composer,
            0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
