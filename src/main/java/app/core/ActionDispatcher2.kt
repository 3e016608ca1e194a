/*
 * Runs one of many UI actions when invoked, chosen by mode, so a single callback class can serve
 * navigation, focus, playback-track and dialog handlers. The three untyped slots viewModel, target
 * and extra mean something different in each mode and are cast on every call, so a mismatch
 * between mode and argument types surfaces as a ClassCastException only when the action runs.
 * Results leave the class only through side effects: writes to Compose state holders, navigation
 * calls, view-model calls and focus requests. Nothing is kept between calls except what the
 * passed-in state objects hold, such as the timestamps used to ignore repeated back presses.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import java.util.Locale
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.domain.model.WatchHistoryItem
import norrarix.ott.presentation.details.MovieDetailViewModel
import norrarix.ott.presentation.details.TvDetailViewModel
import norrarix.ott.presentation.profile.ProfileViewModel
import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel
import norrarix.ott.presentation.tv.TvSettingsViewModel
import norrarix.ott.presentation.xtream.XtreamModeViewModel

/**
 * Implements () -> Unit so an instance can be passed wherever a no-argument callback is expected;
 * any mode other than 0 to 19 falls to the else branch, which calls launchLoad on an
 * XtreamModeViewModel.
 */
class ActionDispatcher2(
    val viewModel: Any?,
    val target: Any?,
    val extra: Any?,
    val mode: Int,
) : () -> Unit {
    override fun invoke() {
        val vm = viewModel
        val targetArg = target
        val extraArg = extra
        when (mode) {
            0 -> {
                // The callback in target runs after both attempts whatever their outcome, since
                // each startActivity is wrapped in runCatching.
                val context = extraArg as Context
                // Falls back to the general settings screen if the wireless settings can't be opened
                runCatching { context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    .onFailure { runCatching { context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } }
                (targetArg as () -> Unit).invoke()
            }
            1 -> {
                val holder = targetArg as NavRouteHolder
                // Navigates only when the current route in viewModel differs from the target, so
                // selecting the active destination does nothing, and a null current route always
                // navigates; popping to the start destination with saveState and restoring on
                // arrival keeps one copy of each top-level screen and brings back its saved state.
                if (vm as String? != holder.route) {
                    val ctrl = extraArg as NavController
                    ctrl.navigate(holder.route) {
                        popUpTo(ctrl.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }
            // Removes the history item, then clears the state in extra to null.
            2 -> {
                (vm as WatchHistoryReaderViewModel).removeItem(targetArg as WatchHistoryItem)
                (extraArg as MutableState<Any?>).value = null
            }
            // Builds the video quality list and the audio track list for a PlaybackController and
            // publishes them to the states in viewModel and extra.
            3 -> {
                val player = targetArg as PlaybackController
                val exo = player.player
                val groups = exo?.currentTracks?.groups.orEmpty()
                // Auto counts as selected only when there are no track-selection overrides at all;
                // with a null player this is also true, but the list stays empty.
                val autoSelected = exo?.trackSelectionParameters?.overrides.isNullOrEmpty()
                // Sorting by height times 10,000,000 plus bitrate ranks by height first while
                // bitrates stay under 10,000,000: 1080p at 5 Mbps scores 10,805,000,000 and beats
                // 720p at 8 Mbps at 7,208,000,000. Auto scores 0, so in this mode it ends up last.
                val qualities = buildList<QualityOption> {
                    if (exo == null) return@buildList
                    add(QualityOption("Auto", 0, 0, 0, isAuto = true, isSelected = autoSelected))
                    groups.forEachIndexed { groupIndex, group ->
                        if (group.type != C.TRACK_TYPE_VIDEO) return@forEachIndexed
                        for (trackIndex in 0 until group.length) {
                            // Unsupported tracks and tracks without a positive height are skipped.
                            if (!group.isTrackSupported(trackIndex)) continue
                            val f = group.getTrackFormat(trackIndex)
                            if (f.height > 0) {
                                // A 1080-line track at 5,000,000 bps is labelled "1080p · 5.0
                                // Mbps"; a negative bitrate is shown as 0.0 in the label.
                                add(
                                    QualityOption(
                                        label = "${f.height}p · ${"%.1f Mbps".format(Locale.US, f.bitrate.coerceAtLeast(0) / 1_000_000f)}",
                                        width = f.width,
                                        height = f.height,
                                        bitrate = f.bitrate,
                                        isSelected = !autoSelected && group.isTrackSelected(trackIndex),
                                        groupIndex = groupIndex,
                                        trackIndex = trackIndex,
                                    ),
                                )
                            }
                        }
                    }
                }.sortedByDescending { it.height * 10_000_000L + it.bitrate }
                (vm as MutableState<List<QualityOption>>).value = qualities
                // Lists each supported audio track, with selection taken from the player's own
                // state rather than from overrides.
                val audio = run {
                    val exo = targetArg.player ?: return@run emptyList<AppAudioTrack>()
                    buildList<AppAudioTrack> {
                        exo.currentTracks.groups.forEachIndexed { groupIndex, group ->
                            if (group.type != C.TRACK_TYPE_AUDIO) return@forEachIndexed
                            for (trackIndex in 0 until group.length) {
                                if (group.isTrackSupported(trackIndex)) {
                                    val f = group.getTrackFormat(trackIndex)
                                    // The label prefers the upper-cased language, then the format
                                    // label, then "Track n" with n one past the list size so far,
                                    // so a third unlabelled track becomes "Track 3".
                                    add(
                                        AppAudioTrack(
                                            label = f.language?.uppercase() ?: f.label ?: "Track ${size + 1}",
                                            groupIndex = groupIndex,
                                            trackIndex = trackIndex,
                                            isSelected = group.isTrackSelected(trackIndex),
                                        ),
                                    )
                                }
                            }
                        }
                    }
                }
                (extraArg as MutableState<List<AppAudioTrack>>).value = audio
            }
            // Resets the app through ProfileViewModel, sets the state in extra to false, then
            // navigates to onboarding with popUpTo(0) inclusive.
            4 -> {
                (vm as ProfileViewModel).resetApp()
                (extraArg as MutableState<Boolean>).value = false
                (targetArg as NavController).navigate("onboarding") {
                    popUpTo(0) { inclusive = true }
                }
            }
            // Converts the numeric state with toInt, so 2.7 selects index 2, and passes that
            // option's value to the callback; an index outside the list does nothing.
            5 -> {
                val state = targetArg as State<Number>
                val index = vm as List<OptionItem>
                val value = state.value
                index.getOrNull(value.toInt())?.let {
                    (extraArg as (ItemSelectionValue) -> Unit).invoke(it.value)
                }
            }
            // Same route check as mode 1 but without popUpTo, so earlier screens stay on the back
            // stack.
            6 -> {
                val routeTarget = targetArg as RouteTarget
                if (vm as String? != routeTarget.route) {
                    val nav = extraArg as NavController
                    nav.navigate(routeTarget.route) {
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }
            // Stream-player counterpart of mode 3, with looser rules for tracks missing metadata.
            7 -> {
                val player = targetArg as StreamPlayer
                val exo = player.player
                val groups = exo?.currentTracks?.groups.orEmpty()
                // Auto is marked when no override targets video, so an audio-only override still
                // leaves it marked; with a null player the comparison with true gives false.
                val autoSelected = exo?.trackSelectionParameters?.overrides?.values?.none { it.type == C.TRACK_TYPE_VIDEO } == true
                val qualities = buildList<QualityOption> {
                    if (exo == null) return@buildList
                    val maxHeight = exo.videoSize.height.coerceAtLeast(0)
                    val maxWidth = exo.videoSize.width.coerceAtLeast(0)
                    groups.forEachIndexed { groupIndex, group ->
                        if (group.type != C.TRACK_TYPE_VIDEO) return@forEachIndexed
                        for (trackIndex in 0 until group.length) {
                            // Passing true as the second argument also accepts tracks that exceed
                            // the device's reported capabilities.
                            if (!group.isTrackSupported(trackIndex, true)) continue
                            val f = group.getTrackFormat(trackIndex)
                            // A group with a single track borrows the player's current video size
                            // when its format gives no height or width, so one untagged variant
                            // playing at 1280x720 becomes 720p; in larger groups the value stays
                            // 0.
                            val height = f.height.takeIf { it > 0 } ?: if (group.length == 1) maxHeight else 0
                            val width = f.width.takeIf { it > 0 } ?: if (group.length == 1) maxWidth else 0
                            val bitrate = f.bitrate.coerceAtLeast(0)
                            // Tracks with neither a height nor a bitrate have nothing to label and
                            // are dropped.
                            if (height <= 0 && bitrate <= 0) continue
                            val label = when {
                                height > 0 -> "${height}p"
                                // Without a height the label falls back to bitrate: 2,500,000
                                // gives "2.5 Mbps" and 800,000 gives "800 kbps".
                                bitrate >= 1_000_000 -> "%.1f Mbps".format(Locale.US, bitrate / 1_000_000f)
                                else -> "${bitrate / 1000} kbps"
                            }
                            add(
                                QualityOption(
                                    label = label,
                                    width = width,
                                    height = height,
                                    bitrate = bitrate,
                                    isSelected = !autoSelected && group.isTrackSelected(trackIndex),
                                    groupIndex = groupIndex,
                                    trackIndex = trackIndex,
                                ),
                            )
                        }
                    }
                }.let { raw ->
                    // Labels shared by several tracks get the bitrate appended
                    val counts = raw.groupingBy { it.label }.eachCount()
                    // Uses the same sort key as mode 3; duplicates then get their bitrate, so two
                    // "720p" tracks at 2,500,000 and 1,200,000 become "720p • 2.5 Mbps" and "720p
                    // • 1.2 Mbps", while a duplicate with bitrate 0 keeps its bare label.
                    raw.sortedByDescending { it.height * 10_000_000L + it.bitrate }.map { q ->
                        if ((counts[q.label] ?: 0) > 1 && q.bitrate > 0) {
                            val br = q.bitrate
                            val label = if (br >= 1_000_000) "%.1f Mbps".format(Locale.US, br / 1_000_000f) else "${br / 1000} kbps"
                            q.copy(label = "${q.label} • $label")
                        } else q
                    }
                }.let { built ->
                    if (exo == null) emptyList<QualityOption>() else buildList<QualityOption> {
                        // Auto is prepended after sorting, so in this mode it comes first, unlike
                        // mode 3; a null player still yields an empty list.
                        add(QualityOption("Auto", 0, 0, 0, isAuto = true, isSelected = autoSelected))
                        addAll(built)
                    }
                }
                (vm as MutableState<List<QualityOption>>).value = qualities
                // Built the same way as the audio list in mode 3.
                val audio = run {
                    val exo = targetArg.player ?: return@run emptyList<AppAudioTrack>()
                    buildList<AppAudioTrack> {
                        exo.currentTracks.groups.forEachIndexed { groupIndex, group ->
                            if (group.type != C.TRACK_TYPE_AUDIO) return@forEachIndexed
                            for (trackIndex in 0 until group.length) {
                                if (group.isTrackSupported(trackIndex)) {
                                    val f = group.getTrackFormat(trackIndex)
                                    add(
                                        AppAudioTrack(
                                            label = f.language?.uppercase() ?: f.label ?: "Track ${size + 1}",
                                            groupIndex = groupIndex,
                                            trackIndex = trackIndex,
                                            isSelected = group.isTrackSelected(trackIndex),
                                        ),
                                    )
                                }
                            }
                        }
                    }
                }
                (extraArg as MutableState<List<AppAudioTrack>>).value = audio
            }
            // Clears the focused flag through setFocused, then moves focus to the requester; an
            // exception from requestFocus is swallowed.
            8 -> {
                val req = extraArg as FocusRequester
                setFocused(targetArg as MutableState<Boolean>, false)
                runCatching { req.requestFocus() }
            }
            // Stores the given LiveTvState in extra; only AUDIO_SOURCE also runs the callback in
            // target.
            9 -> {
                (extraArg as MutableState<LiveTvState>).value = vm as LiveTvState
                if (vm == LiveTvState.AUDIO_SOURCE) (targetArg as () -> Unit).invoke()
            }
            // As mode 8, but clears the expanded flag through setExpanded instead.
            10 -> {
                val req = extraArg as FocusRequester
                setExpanded(targetArg as MutableState<Boolean>, false)
                runCatching { req.requestFocus() }
            }
            // Ignores calls within 500 ms of the last accepted one, so a double press resets the
            // watch state and pops the back stack once: with the last at 10,000 ms, a call at
            // 10,300 is dropped and one at 10,600 goes through. The stored time changes only on
            // accepted calls.
            11 -> {
                val now = System.currentTimeMillis()
                val last = extraArg as MutableLongState
                if (now - last.longValue > 500L) {
                    last.longValue = now
                    (vm as MovieDetailViewModel).resetWatchState()
                    (targetArg as NavController).popBackStack()
                }
                Unit
            }
            // Tries the primary requester and falls back to the second only if the first throws.
            12 -> {
                val primary = targetArg as FocusRequester
                val fallback = extraArg as FocusRequester
                runCatching { primary.requestFocus() }.onFailure { runCatching { fallback.requestFocus() } }
            }
            // Hides the flag in target before resetting and hands resetApp a callback that
            // restarts the activity.
            13 -> {
                val options = languageEntries
                (targetArg as MutableState<Boolean>).value = false
                val activity = extraArg as Activity
                (vm as TvSettingsViewModel).resetApp { activity.restartApp() }
            }
            // After each step of the cycle, stamps the change time in target and raises the flag
            // in extra.
            14 -> {
                val regex = cueTimingRegex
                val state = vm as MutableIntState
                // Cycles 0 -> 4 -> 3 -> 0
                state.intValue = when (state.intValue) {
                    0 -> 4
                    4 -> 3
                    else -> 0
                }
                (targetArg as MutableLongState).longValue = System.currentTimeMillis()
                (extraArg as MutableState<Boolean>).value = true
            }
            // Seeks 10,000 ms past the position in target, capped at the value in extra: at 95,000
            // with a cap of 100,000 it seeks to 100,000. No seek happens while the player state
            // holds null.
            15 -> {
                val regex = cueTimingRegex
                (vm as State<ExoPlayer?>).value?.seekTo(
                    (targetArg as MutableState<Number>).value.toLong().plus(10_000L).coerceAtMost((extraArg as MutableState<Number>).value.toLong()),
                )
            }
            // Same 500 ms guard as mode 11, applied to TvDetailViewModel.
            16 -> {
                val now = System.currentTimeMillis()
                val last = extraArg as MutableLongState
                if (now - last.longValue > 500L) {
                    last.longValue = now
                    (vm as TvDetailViewModel).resetWatchState()
                    (targetArg as NavController).popBackStack()
                }
                Unit
            }
            // Dismisses the dialog in the view model and in local state before running the
            // callback.
            17 -> {
                (vm as XtreamModeViewModel).dismissDialog()
                (extraArg as MutableState<DialogState>).value = DialogState.NONE
                (targetArg as () -> Unit).invoke()
            }
            // Sets the current index to -1 and focuses the requester at index 3; a shorter list or
            // a focus failure is swallowed by runCatching.
            18 -> {
                val requesters = extraArg as List<FocusRequester>
                val current = targetArg as MutableIntState
                current.intValue = -1
                runCatching { requesters[3].requestFocus() }
            }
            // Deletes the playlist, then clears the state in extra to null.
            19 -> {
                (vm as XtreamModeViewModel).delete(targetArg as UserPlaylist)
                (extraArg as MutableState<Any?>).value = null
            }
            else -> {
                (vm as XtreamModeViewModel).launchLoad(targetArg as String, extraArg as (Boolean) -> Unit)
            }
        }
    }
}
