/*
 * Suspending task whose failure result is ignored, so the genre state keeps its previous value
 * when loading fails.
 */
package app.core

import norrarix.ott.presentation.tv.TvGridViewModel
import kotlinx.coroutines.CoroutineScope

/** Loads the movie genres into the view model's genre state. */
class LoadMovieGenresLambda(
    private val viewModel: TvGridViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.movieRepository.getMovieGenres().onSuccess {
            viewModel.movieGenres.value = it
        }
    }
}
