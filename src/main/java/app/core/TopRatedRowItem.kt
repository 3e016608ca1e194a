package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.paging.compose.collectAsLazyPagingItems
import norrarix.ott.presentation.home.HomeViewModel

class TopRatedRowItem(
    private val viewModel: HomeViewModel,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(state: LazyItemScope) {
        val items = viewModel.topRatedMovies.collectAsLazyPagingItems()
        // This is keyed on navController, so recomposition reuses the same click handler until
        // the controller changes.
        val selectedRoute = remember(navController) {
            NavControllerAction(navController, 2)
        }
        MediaCard.movieRow("", items, selectedRoute)
    }
}
