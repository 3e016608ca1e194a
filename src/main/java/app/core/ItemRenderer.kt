/*
 * Draws one item of a paging list as a MediaCard. Render handles list rows and picks the item type
 * by kind: 0 reads a Movie and 1 reads a TvShow. RenderGrid handles grid cells and accepts either
 * type. Click lambdas are remembered per handler and item, so recomposition reuses them.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.paging.compose.LazyPagingItems
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow

/**
 * Renders a single paging item into the card composable for its list:
 * a movie row (kind 0), a TV show row (kind 1) or the search results grid.
 */
class ItemRenderer(val items: LazyPagingItems<Any>, val onClick: (Any) -> Unit, val kind: Int) {

    /**
     * This constructor always sets kind to 2, and Render draws only for kinds 0 and 1.
     */
    constructor(items: LazyPagingItems<Any>, label: String, onClick: (Any) -> Unit) : this(items, onClick, 2)

    @Composable
    fun LazyItemScope.Render(index: Int) {
        when (kind) {
            0 -> {
                // A null entry, such as a placeholder that has not loaded yet, returns early and
                // draws nothing.
                val movie = items[index] as Movie? ?: return
                val click = remember(onClick, movie) { { onClick(movie) } }
                MediaCard(movie, click)
            }
            1 -> {
                val show = items[index] as TvShow? ?: return
                val click = remember(onClick, show) { { onClick(show) } }
                MediaCard(show.posterPath, show.name, show.voteAverage, onClick = click)
            }
        }
    }

    @Composable
    fun LazyGridItemScope.RenderGrid(index: Int) {
        val item = items[index] ?: return
        // Items that are neither Movie nor TvShow get a blank card with id 0. In the grid the
        // click passes only the id, not the item.
        val data = when (item) {
            is Movie -> ItemData(item.posterPath, item.title, item.voteAverage, item.id)
            is TvShow -> ItemData(item.posterPath, item.name, item.voteAverage, item.id)
            else -> ItemData(null, "", 0.0, 0)
        }
        val id = data.id
        val click = remember(onClick, id) { { onClick(id) } }
        MediaCard(data.posterPath, data.title, data.rating, onClick = click)
    }
}
