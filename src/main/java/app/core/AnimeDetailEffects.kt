/*
 * Reacts to the current playback state as a suspend block run with a coroutine scope. A loaded
 * result with exactly one link opens the player, several links fill the screen's choice-dialog
 * state, and an error shows a snackbar.
 */
package app.core

import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.AnimeDetail
import norrarix.ott.domain.model.AnimeEpisode
import norrarix.ott.presentation.anime.AnimeDetailViewModel

internal class AnimeDetailEffects(
    private val viewModel: AnimeDetailViewModel,
    private val navController: NavController,
    private val snackbarHostState: SnackbarHostState,
    private val playState: State<PlaybackUiState>,
    private val detailState: State<DetailResult>,
    private val selectedEpisode: MutableState<AnimeEpisode?>,
    private val episodeChoices: MutableState<List<VideoLink>>,
    private val showEpisodeDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (val state = playState.value) {
            is PlaybackLoaded -> {
                // These are safe casts, so a non-success state or data of another type leaves
                // detail null and nothing happens.
                val detailSuccess = detailState.value as? SuccessState
                val detail = detailSuccess?.data as? AnimeDetail
                val episode = selectedEpisode.value
                if (detail != null && episode != null) {
                    // With zero or several links, the dialog is filled instead, and the watch
                    // state is not reset on that path.
                    if (state.items.size == 1) {
                        viewModel.preparePlayer(state.items, detail.item, episode)
                        val id = detail.item.id
                        val display = "${detail.item.title} · ${episode.name}"
                        // The label is cut to 80 chars before encoding, so Uri.encode escapes
                        // slashes and spaces and the title stays one route segment.
                        val route = "player/anime/$id/${Uri.encode(display.take(80))}"
                        navController.navigate(route)
                        viewModel.resetWatchState()
                    } else {
                        episodeChoices.value = state.items
                        showEpisodeDialog.value = true
                    }
                }
            }
            is PlaybackError -> {
                // showSnackbar suspends until the snackbar is dismissed, so the reset runs only
                // after that.
                snackbarHostState.showSnackbar(state.message)
                viewModel.resetWatchState()
            }
            else -> Unit
        }
    }
}
