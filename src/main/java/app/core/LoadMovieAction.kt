/*
 * Loads one movie by id into the detail view model, suspending until done.
 */
package app.core

import norrarix.ott.presentation.details.MovieDetailViewModel

suspend fun LoadMovieAction(viewModel: MovieDetailViewModel, movieId: Int) =
    viewModel.loadMovie(movieId)
