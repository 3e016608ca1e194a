package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import norrarix.ott.domain.model.TvShow

// TvShowItemContent: grid item content of TvShowsScreen - shows one TV show
// card per index of the LazyPagingItems.
class TvShowItemContent(
    val shows: LazyPagingItems<TvShow>,
    val navController: NavController,
) {
    /**
     * A null item renders nothing, so the cell stays empty until that item's page has loaded.
     */
    @Composable
    operator fun invoke(item: LazyGridItemScope, index: Int) {
        // Indexing LazyPagingItems counts as an access and can trigger loading the next page. It
        // returns null for a placeholder.
        val show = shows[index]
        if (show != null) {
            // Click action is remembered per (navController, show).
            val onClick: () -> Unit = remember(navController, show) {
                { TvShowClickAction(navController, show) }
            }
            TvPosterCard(show = show,
                onClick = onClick,
                modifier = Modifier.fillMaxWidth())
        }
    }
}
