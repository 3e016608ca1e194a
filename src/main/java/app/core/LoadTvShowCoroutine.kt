/*
 * Suspending wrapper that asks the detail view model to load one TV show by id.
 */
package app.core

import norrarix.ott.presentation.details.TvDetailViewModel

suspend fun LoadTvShowCoroutine(viewModel: TvDetailViewModel, tvId: Int) {
    viewModel.loadTvShow(tvId)
}
