/*
 * Draws the live TV controls only when a player exists. It passes in the current values read from
 * its State parameters, plus callbacks built once through remember. Each remember is keyed only on
 * the collaborators it captures, such as the view model, scope, activity or router. The
 * MutableState objects it captures are not keys, so passing a new state instance does not rebuild
 * a callback that is already remembered. Several pairs share one action class and differ only by a
 * trailing integer: the seek steps, the live and start seeks, and the two navigate actions.
 */
package app.core

import android.app.Activity
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.livetv.LiveTvViewModel

/**
 * Any change to a State read here recomposes this function. That passes new values through, while
 * the remembered callbacks stay the same.
 */
@Composable
fun AnimatedVisibilityScope.LiveTvScreenContent(
    exoPlayer: ExoPlayer?,
    viewModel: LiveTvViewModel,
    epgRepository: LiveTvAudioPlayer,
    scope: CoroutineScope,
    sessionController: RetryHelper,
    activity: Activity?,
    router: PlaybackController?,
    isFullscreen: MutableState<Boolean>,
    isControlsVisible: MutableState<Boolean>,
    channels: MutableState<List<IptvChannel>>,
    categories: MutableState<List<String>>,
    programInfo: State<IptvChannel?>,
    selectedIndex: State<Int>,
    epgList: State<List<EPG>>,
    selectedChannel: MutableState<Channel?>,
    startTime: MutableState<Long>,
    endTime: MutableState<Long>,
    isSearching: MutableState<Boolean>,
    isPickerOpen: MutableState<Boolean>,
    localFocusTarget: MutableState<Any?>,
    ivLive: MutableState<Any?>,
    introState: MutableState<Any?>,
) {
    // When exoPlayer is null, nothing is emitted. A null programInfo gives an empty program list
    // and an empty title, and a null selectedChannel gives a null id.
    exoPlayer?.let { playerInstance ->
        DialogStateHelper.showControls(
            exoPlayer = playerInstance,
            isFullscreen = readToggle(isFullscreen),
            isControlsVisible = readExpanded(isControlsVisible),
            channels = channels.value,
            categories = categories.value,
            programs = programInfo.value?.programs ?: emptyList(),
            currentChannelName = programInfo.value?.title ?: "",
            selectedIndex = selectedIndex.value,
            epgList = epgList.value,
            selectedChannelId = selectedChannel.value?.id,
            onChannelSelect = remember(viewModel) { FunctionReferenceAction(viewModel, 0) },
            startTime = startTime.value,
            endTime = endTime.value,
            onTimeUpdate = remember { StateSetter(10, selectedChannel) },
            onSeekBackward = remember(epgRepository, scope) { SeekStepAction(epgRepository, scope, startTime, 0) },
            onSeekForward = remember(epgRepository, scope) { SeekStepAction(epgRepository, scope, startTime, 1) },
            onSeekToLive = remember(sessionController, scope) { HideActionLambda(sessionController, scope, endTime, 0) },
            onSeekToStart = remember(sessionController, scope) { HideActionLambda(sessionController, scope, endTime, 1) },
            onSeekTo = remember(epgRepository, sessionController) { PlaylistSelectAction(epgRepository, sessionController, startTime, endTime) },
            onToggleFullscreen = remember(activity, scope) { ScreenActionsLambda(activity, isFullscreen, scope, isSearching, isPickerOpen) },
            onNavigateNext = remember(scope) { PlaylistSelectAction(isControlsVisible, scope, isSearching, isPickerOpen) },
            onNavigatePrevious = remember(router, scope) { NavigateAction(router, localFocusTarget, scope, isSearching, isPickerOpen, 0) },
            onReplay = remember(router, scope) { NavigateAction(router, ivLive, scope, isSearching, isPickerOpen, 1) },
            onLoadMoreChannels = remember(viewModel, scope) { ComposeScopeLambda(viewModel, scope, isSearching, isPickerOpen) },
            onExitLiveTv = remember { ResetAction(introState, isPickerOpen, isSearching, 1) },
            onPipClick = remember(activity) { PipActionCallback(activity, isSearching, 1) },
            onAdClick = remember(scope) { DismissAction(isPickerOpen, isSearching, scope, 2) },
            extraContent = null
        )
    }
}
