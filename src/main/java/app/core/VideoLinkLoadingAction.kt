/*
 * Applies a chosen video link to the player state. It records the provider, then does one of two
 * things: it hands off to fetchSubtitlesOnce with the current episode's season and episode
 * numbers, or, for two named providers, it clears the episode, link, position, source and loading
 * state.
 */
package app.core

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

internal suspend fun VideoLinkLoadingAction(
    link: VideoLink, links: List<Episode>, providerState: MutableState<String?>, episodesState: MutableState<Any?>, selectedLinkState: MutableState<Any?>,
    positionState: MutableState<Long>, sourceState: MutableState<Any?>, loadingState: MutableState<Boolean>, selectedIndexState: MutableIntState,
    viewModel: TvPlayerViewModel, mediaId: String, episodeIndex: Int, resolutionState: State<Any?>, subtitleState: MutableState<Any?>, scope: CoroutineScope, messageState: MutableState<String?>, appContext: Context
) {
    providerState.value = link.provider
    // Every provider not named here takes the subtitle path and returns early.
    if (link.provider != "Prime 4U" && link.provider != "Prime AR Sub") {
        // getOrNull gives null numbers when selectedIndexState is outside links, for example index
        // 5 in a three-item list.
        val seasonNumber = links.getOrNull(selectedIndexState.intValue)?.seasonNumber
        val episodeNumber = links.getOrNull(selectedIndexState.intValue)?.episodeNumber
        val isArabic = link.isAlreadyArabic
        fetchSubtitlesOnce(viewModel, mediaId, episodeIndex, resolutionState, subtitleState, scope, messageState, episodesState, appContext, selectedLinkState, positionState, sourceState, loadingState, seasonNumber, episodeNumber, isArabic)
        return
    }
    // These two providers only reset the previously loaded state
    episodesState.value = null
    selectedLinkState.value = null
    // The position goes back to 0 and loading to false through the shared setters.
    setLongState(positionState, 0L)
    sourceState.value = null
    setBooleanState(loadingState, false)
}
