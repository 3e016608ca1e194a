/*
 * Switches playback to a chosen VideoLink. It reads the current player position and passes it to
 * the view model along with the link. It then records the link's quality and provider in Compose
 * state. For two listed provider names it also clears the error and subtitle state, sets the
 * resume position to 0 and turns keep-alive off. Finally it hides the overlay and asks
 * focusCoordinator to move focus to focusRequester.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class LinkSelectionHandler(
    private val viewModel: TvPlayerViewModel,
    private val exoPlayerState: State<ExoPlayer?>,
    private val qualityState: MutableState<String?>,
    private val providerState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val subtitleState: MutableState<String?>,
    private val resumePositionState: MutableState<Long>,
    private val lastErrorState: MutableState<String?>,
    private val keepAliveState: MutableState<Boolean>,
    private val overlayVisibleState: MutableState<Boolean>,
    private val focusCoordinator: CoroutineScope,
    private val focusRequester: FocusRequester,
) : (VideoLink) -> Unit {
    override fun invoke(link: VideoLink) {
        // With no player yet, the switch resumes from position 0.
        val resumePosition = exoPlayerState.value?.currentPosition ?: 0L
        viewModel.switchLink(link, resumePosition)
        qualityState.value = link.quality
        providerState.value = link.provider
        
        // Only an exact match on one of the two provider strings triggers the reset; any other
        // provider keeps its error, subtitle, resume and keep-alive state.
        val forceReset = link.provider == "Prime 4U" || link.provider == "Prime AR Sub"
        if (forceReset) {
            errorState.value = null
            subtitleState.value = null
            setResumePosition(resumePositionState, 0L)
            lastErrorState.value = null
            setKeepAlive(keepAliveState, false)
        }
        // Hiding the overlay and requesting focus happen for every link, after all the state
        // updates.
        overlayVisibleState.value = false
        focusCoordinator.requestFocusAsync(focusRequester)
    }

}
