/*
 * Adds one grid item per paging slot to a LazyGridScope, picking the item composable by variant.
 * Variants 0 through 4 map to fixed item composables, and any other value falls back to
 * TvShowItemContent.
 */
package app.core

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems

class PagingGridItems(
    private val pagingItems: LazyPagingItems<Any>,
    private val navController: NavController,
    private val variant: Int
) : (LazyGridScope) -> Unit {
    override fun invoke(gridScope: LazyGridScope) {
        when (variant) {
            0 -> {
                // Each item lambda passes the whole pagingItems and navController but not the item
                // index, so the item composable gets no position from this code.
                gridScope.items(pagingItems.itemCount) {
                    MovieGridItemContent(pagingItems, navController)
                }
            }

            1 -> {
                gridScope.items(pagingItems.itemCount) {
                    PagingSeriesItem(pagingItems, navController)
                }
            }

            2 -> {
                gridScope.items(pagingItems.itemCount) {
                    PagingMovieItem(pagingItems, navController)
                }
            }

            3 -> {
                gridScope.items(pagingItems.itemCount) {
                    MovieGridItem(pagingItems, navController)
                }
            }

            4 -> {
                gridScope.items(pagingItems.itemCount) {
                    PagingHeaderItem(pagingItems, navController)
                }
            }

            else -> {
                gridScope.items(pagingItems.itemCount) {
                    TvShowItemContent(pagingItems, navController)
                }
            }
        }
    }
}
