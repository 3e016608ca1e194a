/*
 * Shows one paged movie as a full-width card, with a click action remembered per navigator and
 * movie. Slots that are still null show nothing.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import norrarix.ott.domain.model.Movie

@Composable
fun LazyGridItemScope.MovieGridItemContent(
    movies: LazyPagingItems<Movie>,
    navigator: NavController,
    itemIndex: Int
) {
    // On LazyPagingItems, get also reports access to Paging, which can start loading nearby pages.
    // Reading the item with peek would not do this.
    val movie = movies.get(itemIndex)
    if (movie != null) {
        ImageUrlBuilder.movieCard(
            movie = movie,
            onClick = remember(navigator, movie) { MovieClickAction(navigator, movie, 0) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
