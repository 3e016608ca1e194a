/*
 * Loads one movie's details for the detail screen. It publishes a loading state first, then either
 * the fetched detail or an error message built by describeError.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.presentation.details.MovieDetailViewModel

class LoadMovieCoroutine(
    val viewModel: MovieDetailViewModel,
    val movieId: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel._state.value = LoadingState
        // The request uses the current TMDB locale. fold handles the Result so that exactly one
        // final state replaces loading.
        viewModel.movieRepository.getMovieDetail(movieId, TmdbLanguage.getLocale()).fold(
            onSuccess = { detail: MovieDetail -> viewModel._state.value = SuccessState(detail) },
            onFailure = { e -> viewModel._state.value = ErrorEvent(describeError(e)) }
        )
    }
}
