package app.core

import norrarix.ott.presentation.details.TvDetailViewModel

/** Retry of the show detail screen: kind 0 (offline view) and kind 1 (error view) load the show again. */
class RetryAction(
    private val viewModel: TvDetailViewModel,
    private val tvId: Int,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadTvShow(tvId)
    }
}
