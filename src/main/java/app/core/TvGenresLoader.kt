/*
 * Loads TV genres into the view model's genres state; a failed fetch leaves it untouched.
 */
package app.core

import norrarix.ott.presentation.tvshows.TvShowsViewModel

class TvGenresLoader(private val viewModel: TvShowsViewModel) {
    suspend fun load() {
        viewModel.tvRepository.getTvGenres().onSuccess {
            viewModel.genres.value = it
        }
    }
}
