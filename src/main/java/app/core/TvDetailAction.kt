package app.core

import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.TvDetailViewModel

/** Kind 0 toggles the favorite of the show loaded in [detailState]. */
class TvDetailAction(
    private val viewModel: TvDetailViewModel,
    private val detailState: SuccessState,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(detailState.data as TvDetail)
    }
}
