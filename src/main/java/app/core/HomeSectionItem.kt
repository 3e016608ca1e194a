/*
 * Renders one home-screen row: the fixed kind picks which paged flow of the view model to collect,
 * which string resource titles the row, and whether MediaCard draws it as a movie row or a TV row.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.paging.compose.collectAsLazyPagingItems
import norrarix.ott.R
import norrarix.ott.presentation.home.HomeViewModel

/*
 * One row of the TV home screen, chosen by kind:
 *  0 - Popular Movies
 *  1 - Popular TV Shows
 *  2 - Top Rated Movies
 *  3 - Top Rated TV
 *  4 - Turkish Drama
 *  other - Korean Drama
 */
class HomeSectionItem(
    private val homeViewModel: HomeViewModel,
    private val onItemClick: (Any?) -> Unit,
    private val kind: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // kind never changes after construction, so an instance takes the same branch on every
        // recomposition; any value other than 0 to 4, such as -1 or 7, lands in else.
        when (kind) {
            0 -> {
                // collectAsLazyPagingItems must run during composition; it turns the paging flow
                // into items the row reads as pages load.
                val items = homeViewModel.popularMovies.collectAsLazyPagingItems()
                val title = stringResource(R.string.section_popular_movies)
                // Kinds 0 and 2 are the only movie rows; every other kind goes through tvRow.
                MediaCard.movieRow(title, items, onItemClick)
            }
            1 -> {
                val items = homeViewModel.popularTv.collectAsLazyPagingItems()
                val title = stringResource(R.string.section_popular_tv_shows)
                MediaCard.tvRow(title, items, onItemClick)
            }
            2 -> {
                val items = homeViewModel.topRatedMovies.collectAsLazyPagingItems()
                val title = stringResource(R.string.section_top_rated_movies)
                MediaCard.movieRow(title, items, onItemClick)
            }
            3 -> {
                val items = homeViewModel.topRatedTv.collectAsLazyPagingItems()
                val title = stringResource(R.string.section_top_rated_tv)
                MediaCard.tvRow(title, items, onItemClick)
            }
            4 -> {
                val items = homeViewModel.turkishDrama.collectAsLazyPagingItems()
                val title = stringResource(R.string.section_turkish_drama)
                MediaCard.tvRow(title, items, onItemClick)
            }
            else -> {
                val items = homeViewModel.koreanDrama.collectAsLazyPagingItems()
                val title = stringResource(R.string.section_korean_drama)
                MediaCard.tvRow(title, items, onItemClick)
            }
        }
    }
}
