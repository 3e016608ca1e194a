/*
 * Suspending task whose failure result is ignored, so the genre state keeps its previous value
 * when loading fails.
 */
package app.core

import norrarix.ott.presentation.tv.TvGridViewModel

/** Loads the movie genres into the view model's genre state. */
class LoadMovieGenresLambda(
    private val viewModel: TvGridViewModel
) : suspend (TaskScope) -> Unit {
    override suspend fun invoke(scope: TaskScope) {
        viewModel.movieRepository.getMovieGenres().onSuccess {
            (viewModel.movieGenres as MutableValueState).update(it)
        }
    }
}
