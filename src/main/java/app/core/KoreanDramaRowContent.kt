package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.paging.compose.collectAsLazyPagingItems
import norrarix.ott.presentation.home.HomeViewModel

class KoreanDramaRowContent(
    private val viewModel: HomeViewModel,
    private val navController: NavController,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val items = viewModel.koreanDrama.collectAsLazyPagingItems()
        // Keyed on navController, so the click handler is rebuilt only when the controller
        // changes.
        val onCardClick = remember(navController) { NavControllerAction(navController, 5) }

        MediaCard.tvRow("", items, onCardClick)
    }
}
