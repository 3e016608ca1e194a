/*
 * Acts as a no-argument action bound to a detail view model, a loaded detail state and a kind
 * code. Invoking it reads the MovieDetail from that state and forwards it to the view model.
 */
package app.core

import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.presentation.details.MovieDetailViewModel

/** Detail-screen action: kinds 0 and 1 toggle the favourite, any other kind starts watching. */
internal class MovieDetailAction(
    private val viewModel: MovieDetailViewModel,
    detailState: SuccessState,
    private val kind: Int
) : () -> Unit {
    /**
     * Stored under the wider DetailResult type, so every branch casts back to SuccessState. Data
     * that is not a MovieDetail throws ClassCastException.
     */
    private val detailState: DetailResult = detailState

    override fun invoke() {
        when (kind) {
            0 -> {
                viewModel.toggleFavorite((detailState as SuccessState).data as MovieDetail)
            }
            1 -> {
                viewModel.toggleFavorite((detailState as SuccessState).data as MovieDetail)
            }
            else -> {
                val m = (detailState as SuccessState).data as MovieDetail
                // The title falls back to title when originalTitle is blank. The year is the first
                // four characters of releaseDate, for example "2019-05-01" gives "2019", or null
                // when those are blank.
                viewModel.onEngineWatchMovie(
                    tmdbId = m.id,
                    originalTitle = m.originalTitle.ifBlank { m.title },
                    year = m.releaseDate.take(4).ifBlank { null },
                )
            }
        }
    }
}
