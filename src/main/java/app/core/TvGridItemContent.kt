/*
 * Renders one padded cell of a paged poster grid, picking the movie list or the TV-show list by
 * matching the category string. Focus state lives outside the cell: every cell reads the same
 * focusedIndex, and only the cell whose index matches gets the shared FocusRequester. Clicks go
 * through a remembered GridScrollAction built from the view model, grid state, callback and item.
 * A cell whose item is not loaded yet, or whose category matches neither string, shows a faint
 * placeholder instead.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow
import norrarix.ott.presentation.tv.TvGridViewModel

/**
 * Renders a single item in the [LazyVerticalGrid].
 *
 * The card whose index is held in [focusedIndex] receives the shared [focusRequester].
 */
class TvGridItemContent(
    private val category: String,
    private val movies: LazyPagingItems<Movie>,
    private val tvShows: LazyPagingItems<TvShow>,
    private val focusRequester: FocusRequester,
    private val viewModel: TvGridViewModel,
    private val gridState: LazyGridState,
    private val onItemClick: (Any) -> Unit,
    private val focusedIndex: MutableState<Int?>
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Indexing LazyPagingItems returns null for a position that is not loaded yet and also
        // asks paging to load around it. The inactive list is never indexed, so only the active
        // category triggers loads.
        val movie = if (category == "Movies") movies[index] else null
        // For any category other than the two exact strings, both values stay null and the cell
        // falls through to the placeholder.
        val tvShow = if (category == "TV Shows") tvShows[index] else null

        Box(
            modifier = Modifier.padding(start = 7.dp, top = 16.dp, end = 7.dp, bottom = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Reading focusedIndex.value during composition subscribes this cell to it. Changing
            // the focused index therefore recomposes cells so the requester moves to the new one.
            val isFocused = focusedIndex.value == index
            // Unfocused cards get null, so the shared requester is attached to one card at most.
            val focusModifier = if (isFocused) focusRequester else null

            if (category == "Movies" && movie != null) {
                // The click action is rebuilt only when a key changes. For example, it is rebuilt
                // when a refresh puts a different movie object at this index.
                val onClick = remember(viewModel, index, gridState, onItemClick, movie) {
                    app.core.GridScrollAction(viewModel, index, gridState, onItemClick, movie, 1)
                }
                MediaCard.PosterCard(
                    imageUrl = movie.posterPath,
                    title = movie.title,
                    rating = movie.voteAverage,
                    isTvShow = false,
                    focusRequester = focusModifier,
                    onClick = onClick
                )
            } else if (category == "TV Shows" && tvShow != null) {
                // The keys are the same as in the movie branch, but here they track the TV-show
                // object.
                val onClick = remember(viewModel, index, gridState, onItemClick, tvShow) {
                    app.core.GridScrollAction(viewModel, index, gridState, onItemClick, tvShow, 2)
                }
                // TV shows supply their name as the title and set isTvShow to true.
                MediaCard.PosterCard(
                    imageUrl = tvShow.posterPath,
                    title = tvShow.name,
                    rating = tvShow.voteAverage,
                    isTvShow = true,
                    focusRequester = focusModifier,
                    onClick = onClick
                )
            } else {
                // Empty placeholder during pagination loads
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(10))
                        .background(Color.White.copy(alpha = 0.05f))
                )
            }
        }
    }
}
