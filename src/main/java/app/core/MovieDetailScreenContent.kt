/*
 * Renders the movie detail screen body as a composable lambda over scaffold padding, choosing its
 * content from uiState. It shows a shimmer while loading and an offline or message view with retry
 * actions on error. On success it shows the detail content and writes the loaded movie into
 * movieState, so anything else holding that MutableState sees it.
 */
package app.core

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
import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.presentation.details.MovieDetailViewModel

class MovieDetailScreenContent(
    private val viewModel: MovieDetailViewModel,
    private val movieId: Int,
    private val episodes: List<VideoLink>,
    private val inWatchlist: Boolean,
    private val navController: NavController,
    private val uiState: State<DetailResult>,
    private val movieState: MutableState<MovieDetail?>,
    private val isSaved: State<Boolean>,
    private val dialogState: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // Only the bottom padding is applied; the top, start and end padding are ignored.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = paddingValues.calculateBottomPadding()),
            contentAlignment = Alignment.TopStart
        ) {
            when (val currentState = uiState.value) {
                is LoadingState -> {
                    ShimmerDetailScreen()
                }

                is DetailResult.ErrorEvent -> {
                    // Connectivity is checked during composition, so the choice between the
                    // offline view and the message view is made again on each recomposition of the
                    // error state.
                    if (!CommonUtils.isNetworkAvailable(LocalContext.current)) {
                        HomeLoadingIndicator.NoConnectionView(
                            remember(viewModel, movieId) { MovieDetailActions(viewModel, movieId, 0) }
                        )
                    } else {
                        HomeLoadingIndicator(
                            currentState.message,
                            remember(viewModel, movieId) { MovieDetailActions(viewModel, movieId, 1) },
                            null,
                            null
                        )
                    }
                }

                is SuccessState -> {
                    val movie = currentState.data as MovieDetail
                    // This runs on each composition of the success branch and assigns the same
                    // movie again each time.
                    movieState.value = movie
                    val saved = isSaved.value
                    // inWatchlist is passed as isLoading, and the favorite action is remembered
                    // per success state, so a new state builds a new action.
                    MovieDetailContent(
                        detail = movie,
                        isFavorite = saved,
                        resolvedLinks = episodes,
                        isLoading = inWatchlist,
                        onFavoriteClick = remember(viewModel, currentState) { MovieDetailAction(viewModel, currentState, 0) },
                        onDownloadClick = remember { ProfileAction(1, dialogState) },
                        onMovieClick = remember(navController) { NavPopUpBuilder(navController, 10) },
                        resumePositionMs = viewModel.resumePositionMsFor(movie.id)
                    )
                }
            }
        }
    }
}
