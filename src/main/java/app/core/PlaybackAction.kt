/*
 * Holds click handlers, each a zero-argument function object that keeps Compose state holders
 * passed in at construction and changes them when invoked. The player controls toggle playback or
 * step the scale mode, then hand the shared timer and keep-alive state to restartTimer. The
 * detail-screen handlers clear search and link state, reset the view model's watch state, then
 * navigate to a tv_player route. The form handler checks four text fields before submitting, and
 * the outer class passes a copied holder to its callback and then shows a snackbar.
 */
package app.core

import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.MovieDetailViewModel
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * On invoke it builds a holder with ContentStateHolder.copyOf, passes it and target to action,
 * clears state, and only then launches the snackbar block with the extras message on the payload
 * scope.
 */
class PlaybackAction(
    private val extra: SnackbarHostState,
    private val state: MutableState<Any?>,
    private val extras: String,
    private val action: (VideoLink, ContentStateHolder) -> Unit,
    private val target: VideoLink,
    private val payload: CoroutineScope,
    private val source: ContentStateHolder
) : () -> Unit {

    /**
     * If playerState holds no player yet, invoke does nothing.
     */
    class PlayerAction(
        private val playerState: State<ExoPlayer?>,
        private val controlsHideJob: MutableState<Any?>,
        private val scope: CoroutineScope,
        private val payload: MutableState<Any?>,
        private val resumePosition: MutableState<Any?>,
        private val extra: MutableState<Any?>,
        private val suppressKeepAlive: MutableState<Any?>
    ) : () -> Unit {
        override fun invoke() {
            val action: Player? = playerState.value
            if (action != null) {
                if (action.isPlaying) {
                    // Pausing cancels whatever Job is stored in controlsHideJob, and the nullable
                    // cast lets an empty slot pass without error.
                    action.pause()
                    (controlsHideJob.value as Job?)?.cancel(null)
                } else {
                    action.play()
                    // Only resuming restarts the timer, so a paused player is left without a
                    // running Job.
                    restartTimer(controlsHideJob, payload, resumePosition, extra, suppressKeepAlive, scope)
                }
            }
        }
    }

    class ElapsedClockLabel(
        private val scaleMode: MutableState<ScaleMode>,
        private val scope: CoroutineScope,
        private val controlsHideJob: MutableState<Any?>,
        private val payload: MutableState<Any?>,
        private val resumePosition: MutableState<Any?>,
        private val extra: MutableState<Any?>,
        private val suppressKeepAlive: MutableState<Any?>
    ) : () -> Unit {
        override fun invoke() {
            // Cycle to the next scale mode, wrapping around after the last one
            ScaleMode.entries.toTypedArray().let { modes -> scaleMode.value = modes[(scaleMode.value.ordinal + 1) % modes.size] }
            // The timer restarts after every mode change, including the wrap from the last entry
            // back to the first.
            restartTimer(controlsHideJob, payload, resumePosition, extra, suppressKeepAlive, scope)
        }
    }

    class NavigateHome(
        private val watchPrivileged: MovieDetailViewModel,
        private val configuration: NavController,
        private val detail: MovieDetail,
        private val message: MutableState<Boolean>,
        private val isSearching: MutableState<Boolean>,
        private val linksExpanded: MutableState<Boolean>,
        private val results: MutableState<List<Any?>>
    ) : () -> Unit {
        override fun invoke() {
            // The flags and the result list are reset before navigating, so returning to this
            // screen shows an idle state.
            message.value = false
            isSearching.value = true
            linksExpanded.value = false
            results.value = emptyList()
            watchPrivileged.resetWatchState()
            val displayName = detail.title
            // The title is cut to 80 characters before Uri.encode escapes it, so a 100-character
            // title keeps only its first 80, and a slash in it cannot add a route segment.
            val action = "tv_player/movie/${detail.id}/${Uri.encode(displayName.take(80))}"
            val policy = LambdaDispatcher(13) as NavOptionsBuilder.() -> Unit
            configuration.navigate(action, policy)
        }
    }

    class preseekSetLoadingCount(
        private val watchPrivileged: TvDetailViewModel,
        private val configuration: NavController,
        private val detail: TvDetail,
        private val message: MutableState<Boolean>,
        private val isSearching: MutableState<Boolean>,
        private val linksExpanded: MutableState<Boolean>,
        private val results: MutableState<List<Any?>>
    ) : () -> Unit {
        /**
         * Same sequence as NavigateHome, but it takes the show's name and builds the tv route
         * segment.
         */
        override fun invoke() {
            message.value = false
            isSearching.value = true
            linksExpanded.value = false
            results.value = emptyList()
            watchPrivileged.resetWatchState()
            val displayName = detail.name
            val action = "tv_player/tv/${detail.id}/${Uri.encode(displayName.take(80))}"
            val policy = LambdaDispatcher(23) as NavOptionsBuilder.() -> Unit
            configuration.navigate(action, policy)
        }
    }

    class OpenSoftwareLanes(
        private val action: (String, String, String, String) -> Unit,
        private val submitAttempted: MutableState<Boolean>,
        private val source: MutableState<String>,
        private val payload: MutableState<String>,
        private val state: MutableState<String>,
        private val extra: MutableState<String>,
        private val message: List<FocusRequester>
    ) : () -> Unit {
        override fun invoke() {
            // The flag is set before validation, so it stays true even when the submit is blocked
            // by a blank field.
            submitAttempted.value = true
            // Focus the first blank field; submit only when all fields are filled
            val index = listOf(source.value, payload.value, state.value, extra.value).indexOfFirst { it.isBlank() }
            if (index >= 0) {
                // runCatching also absorbs an index past the end of message, so a short list only
                // skips the focus request.
                runCatching { message[index].requestFocus() }
            } else {
                action(source.value, payload.value, state.value, extra.value)
            }
        }
    }

    override fun invoke() {
        val navPrivileged = ContentStateHolder.copyOf(source, null, null)
        action(target, navPrivileged)
        state.value = null
        CoroutineLauncher.launch(payload, null, null, ShowSnackbarBlock(extra, extras, null), 3)
    }
}
