/*
 * Collects the player overlay's state holders, view models, focus requesters and callbacks so that
 * one composable call can pass them all to drawControls. On each composition, invoke reads the
 * current values out of the State and MutableState holders and casts them to the types
 * drawControls expects. It also wraps the holders and callbacks in remembered action objects. A
 * keyed remember rebuilds its action only when one of its keys changes; an unkeyed remember builds
 * its action once and keeps it for the life of the composition. The MutableState holders are never
 * passed as remember keys, so each action keeps the holder instances it captured when it was
 * built.
 */
package app.core

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavController
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.presentation.player.WatchRecordViewModel
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

/** Content of the player controls overlay, shown inside AnimatedVisibility. */
class TvPlayerControlsContent(
    val mediaItems: List<*>,
    val subtitleItems: List<*>,
    val focusRequester: androidx.compose.ui.focus.FocusRequester,
    val secondaryFocusRequester: androidx.compose.ui.focus.FocusRequester,
    val watchRecordViewModel: WatchRecordViewModel,
    val episodeIndex: Int,
    val mediaId: String,
    val playbackState: State<*>,
    val tvPlayerViewModel: TvPlayerViewModel,
    val navController: NavController,
    val progressState: State<*>,
    val playerController: PlayerController,
    val context: Context,
    val onDismiss: () -> Unit,
    val selectedTitle: MutableState<*>,
    val controlsVisible: MutableState<*>,
    val positionMs: MutableState<*>,
    val durationMs: MutableState<*>,
    val bufferedMs: MutableState<*>,
    val playbackSpeed: MutableState<*>,
    val subtitleLabel: MutableState<*>,
    val selectedIndex: MutableIntState,
    val isSeeking: MutableState<*>,
    val isPaused: MutableState<*>,
    val showSubtitles: MutableState<*>,
    val showAudioMenu: MutableState<*>,
    val showSubtitleMenu: MutableState<*>,
    val showSpeedMenu: MutableState<*>,
    val showQualityMenu: MutableState<*>,
    val showSeekHint: MutableState<*>,
    val showSettings: MutableState<*>,
    val selectedSubtitle: MutableState<*>,
    val isFullscreen: MutableState<*>,
    val isLocked: MutableState<*>,
    val showInfo: MutableState<*>,
    val isBuffering: MutableState<*>,
    val errorMessage: MutableState<*>,
    val showControls: MutableState<*>,
    val lastInteractionTime: MutableState<*>,
    val volumeLevel: MutableIntState,
    val lastSeekPosition: MutableLongState,
    val seekTarget: MutableState<*>,
    val onSeekForward: () -> Unit,
    val subtitleTracksState: State<*>,
    val onSubtitleSelected: () -> Unit,
) {
    // The trailing number passed to each action class selects which action it performs.
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The arguments are positional, so their order must match drawControls' parameter list
        // exactly. Each .value read here happens inside a composable, so a change to any of those
        // states recomposes this overlay. The casts require the held values to be of the named
        // types: positionMs, durationMs and bufferedMs must hold a non-null Long and playbackSpeed
        // a non-null Float. Any other value throws a ClassCastException here. The flag after
        // subtitleItems is true only when mediaItems has at least one entry.
        drawControls(
            selectedTitle.value as String?,
            isSelectedState(controlsVisible),
            positionMs.value as Long,
            durationMs.value as Long,
            bufferedMs.value as Long,
            playbackSpeed.value as Float,
            subtitleLabel.value as String?,
            mediaItems.isNotEmpty(),
            subtitleItems,
            selectedIndex.intValue,
            focusRequester,
            secondaryFocusRequester,
            remember(watchRecordViewModel, episodeIndex, mediaId, playbackState, tvPlayerViewModel, navController) {
                // This action is rebuilt whenever any of the six key objects changes identity, for
                // example when a different view model or navController is passed in. positionMs
                // and durationMs are not keys, so the three playbackState-keyed actions below keep
                // their first instances until playbackState itself changes.
                WatchRecordAction(watchRecordViewModel, episodeIndex, mediaId, tvPlayerViewModel, navController, playbackState, 1)
            },
            remember(playbackState) { StateToggleAction(playbackState, 1) },
            remember(playbackState) { TwoStateAction(playbackState, positionMs, 24) },
            remember(playbackState) { ThreeStateAction(playbackState, positionMs, durationMs, 15) },
            remember(playbackState) { StateSetterLambda(playbackState, durationMs, 1) },
            remember(tvPlayerViewModel, progressState, mediaId, episodeIndex, playerController, context, subtitleItems) {
                // This instance and the next take the same arguments and the same set of keys,
                // listed in a different order. They differ only in the trailing selector, 1 here
                // and 0 below. A change to any key rebuilds both.
                PlayerControlsActions(
                    subtitleItems, selectedIndex, tvPlayerViewModel, isSeeking, isPaused, showSubtitles,
                    showAudioMenu, showSubtitleMenu, showSpeedMenu, showQualityMenu, showSeekHint, showSettings,
                    selectedSubtitle, isFullscreen, isLocked, showInfo, isBuffering, episodeIndex, mediaId,
                    selectedTitle, errorMessage, subtitleLabel, showControls, progressState, lastInteractionTime,
                    playerController, context, focusRequester, 1
                )
            },
            remember(subtitleItems, tvPlayerViewModel, progressState, mediaId, episodeIndex, playerController, context) {
                // Because subtitleItems is a key, replacing the subtitle list produces a new
                // action that captures the new list. The other captured holders, such as
                // selectedIndex and isSeeking, are not keys and stay as first captured.
                PlayerControlsActions(
                    subtitleItems, selectedIndex, tvPlayerViewModel, isSeeking, isPaused, showSubtitles,
                    showAudioMenu, showSubtitleMenu, showSpeedMenu, showQualityMenu, showSeekHint, showSettings,
                    selectedSubtitle, isFullscreen, isLocked, showInfo, isBuffering, episodeIndex, mediaId,
                    selectedTitle, errorMessage, subtitleLabel, showControls, progressState, lastInteractionTime,
                    playerController, context, focusRequester, 0
                )
            },
            remember { FlagToggleAction(0, showAudioMenu) },
            volumeLevel.intValue,
            remember { ThreeStateAction(volumeLevel, lastSeekPosition, seekTarget, 14) },
            remember(mediaItems) { ListSelectionAction(mediaItems, showSubtitles, 0) },
            remember(subtitleItems) { ListSelectionAction(subtitleItems, showSubtitleMenu, 1) },
            remember(onDismiss) { CancelActionLambda(onDismiss, 7) },
            remember { CancelActionLambda(onSeekForward, 8) },
            selectedSubtitle.value as OpenSubtitle?,
            (subtitleTracksState.value as List<*>).size > 1,
            remember { CancelActionLambda(onSubtitleSelected, 9) }
        )
    }
}
