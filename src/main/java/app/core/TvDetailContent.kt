/*
 * Composable body of a TV show detail page, chosen by the value in isLoadingContent. Loading shows
 * a shimmer placeholder; an error shows a no-connection or an error view, picked by current
 * network availability, each with a retry callback. Success renders the detail content and, while
 * seasonsState is true, a season and episode picker. Play requests from the content or the picker
 * set preparingState and pass the show's id, name, air-date year, season, episode and provider to
 * the view model.
 */
package app.core

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.TvDetailViewModel

class TvDetailContent(
    private val viewModel: TvDetailViewModel,
    private val tvId: Int,
    private val observePlayerState: List<*>,
    private val isTvMode: Boolean,
    private val navController: NavController,
    private val context: Context,
    private val isLoadingContent: State<DetailResult>,
    private val trailerKeyState: MutableState<TvDetail?>,
    private val isWatchlist: State<Boolean>,
    private val determineMime: MutableState<Boolean>,
    private val promptState: MutableState<Boolean>,
    private val preparingState: MutableState<Boolean>,
    private val seasonsState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Only the bottom inset from paddingValues is applied; top, start and end padding are
        // ignored.
        Box(modifier = Modifier.fillMaxSize().padding(bottom = paddingValues.calculateBottomPadding()), contentAlignment = Alignment.TopStart) {
            when (val state = isLoadingContent.value) {
                is LoadingState -> ShimmerDetailScreen()
                is DetailResult.ErrorEvent -> {
                    // Availability is checked whenever this branch recomposes; the remembered
                    // retry callbacks are keyed only on viewModel and tvId.
                    if (!CommonUtils.isNetworkAvailable(LocalContext.current)) {
                        val retryAction = remember(viewModel, tvId) { RetryAction(viewModel, tvId, 0) }
                        HomeLoadingIndicator.NoConnectionView(retryAction)
                    } else {
                        val retryAction = remember(viewModel, tvId) { RetryAction(viewModel, tvId, 1) }
                        HomeLoadingIndicator.ErrorView(state.message, retryAction)
                    }
                }
                is SuccessState -> {
                    val tvDetail = state.data as TvDetail
                    trailerKeyState.value = tvDetail // Update trailerKeyState with the loaded TvDetail

                    val inWatchlist = isWatchlist.value
                    val isExpanded = determineMime.value
                    val seasons = observePlayerState

                    // Callbacks keyed on state are rebuilt for each new success result, while
                    // onShowPrompt is built once per composition.
                    val onDetailAction = remember(viewModel, state) { TvDetailAction(viewModel, state, 0) }
                    val onShowPrompt = remember { ProfileAction(9, promptState) }
                    val onNavigate = remember(navController) { NavPopUpBuilder(navController, 15) }
                    // Uses originalName, falling back to name when blank, and the first four
                    // characters of firstAirDate as the year, or null when blank; for example
                    // "2019-03-01" gives "2019".
                    val onPlayClick: (Int, Int, String?) -> Unit = remember(context, viewModel, state) {
                        { season, episode, provider ->
                            preparingState.value = true
                            viewModel.onEngineWatchTvEpisode(tvDetail.id, tvDetail.originalName.ifBlank { tvDetail.name }, tvDetail.firstAirDate.take(4).ifBlank { null }, season, episode, provider)
                        }
                    }

                    // Resume season, episode and position are read from the view model on every
                    // recomposition, not remembered.
                    val resumeEpisode = viewModel.resumeSeasonEpisodeFor(tvDetail.id)
                    val resumePositionMs = viewModel.resumePositionMsFor(tvDetail.id)
                    // The qualified call has a different argument list from this class's
                    // constructor, so it resolves to a composable function of the same name.
                    app.core.TvDetailContent(tvDetail, inWatchlist, seasons as List<VideoLink>, isExpanded, isTvMode, onDetailAction, onShowPrompt, onNavigate, onPlayClick, resumeEpisode, resumePositionMs)
                    if (seasonsState.value) {
                        // Only seasons numbered above 0 with at least one episode are offered; for
                        // seasons 0, 1 and 2, where season 2 has episodeCount 0, only season 1
                        // remains.
                        val realSeasons = tvDetail.seasons.filterTo(ArrayList()) { it.seasonNumber > 0 && it.episodeCount > 0 }
                        // Picks made in the picker always pass a null provider.
                        val onPlay: (Int, Int) -> Unit = remember(context, viewModel, state) { { season, episode -> onPlayClick(season, episode, null) } }
                        // Dismissing the picker hides it and resets the view model's watch state
                        // in the same call.
                        val onDismissRequest = remember(viewModel) { { seasonsState.value = false; viewModel.resetWatchState() } }
                        app.core.SeasonEpisodePickerSheet(realSeasons, resumeEpisode, onPlay, onDismissRequest)
                    }
                }
            }
        }
    }
}
