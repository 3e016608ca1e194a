package app.core

import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * Loads the TV show with [showId] into [viewModel].
 */
internal class LoadTvShowLambda(
    private val viewModel: TvDetailViewModel,
    private val showId: Int
) {
    suspend operator fun invoke() {
        viewModel.loadTvShow(showId)
    }
}
