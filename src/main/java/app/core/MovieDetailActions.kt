package app.core

import norrarix.ott.presentation.details.MovieDetailViewModel

/** Retry of the movie detail screen: kind 0 (offline view) and kind 1 (error view) load the movie again. */
class MovieDetailActions(
    private val viewModel: MovieDetailViewModel,
    private val movieId: Int,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMovie(movieId)
    }
}
