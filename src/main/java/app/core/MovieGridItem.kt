/*
 * Renders one cell of a paged movie grid by reading the movie at the given index and showing its
 * poster, title and rating in a MediaCard whose click handler is a MovieClickAction.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import norrarix.ott.domain.model.Movie

class MovieGridItem(
    private val moviePagingItems: LazyPagingItems<Movie>,
    private val navController: NavController
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // Indexing LazyPagingItems can return null for a placeholder not yet loaded; the cell then
        // draws nothing.
        val movie = moviePagingItems[index] ?: return
        Box(
            modifier = Modifier.padding(start = 7.dp, end = 7.dp, top = 16.dp, bottom = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            MediaCard(
                movie.posterPath,
                movie.title,
                movie.voteAverage,
                false,
                onClick = remember(navController, movie) { MovieClickAction(navController, movie, 2) }
            )
        }
    }
}
