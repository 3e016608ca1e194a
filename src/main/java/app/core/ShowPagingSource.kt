/*
 * Supplies 1-based pages from a suspend fetch function to the Paging library. load requests the
 * page given by params.key, defaults to page 1, and stops paging when a page comes back empty.
 * getRefreshKey picks the page nearest the anchor position when the list refreshes.
 */
package app.core

import androidx.paging.PagingSource
import androidx.paging.PagingState
import java.io.IOException
import retrofit2.HttpException

class ShowPagingSource<T : Any>(private val fetchShows: suspend (Int) -> List<T>) : PagingSource<Int, T>() {
    override fun getRefreshKey(state: PagingState<Int, T>): Int? {
        // For example, a closest page with prevKey 2 gives 3. When prevKey is null on page 1,
        // nextKey 2 minus 1 gives 1. With no anchor, the result is null.
        return state.anchorPosition?.let { anchor ->
            state.closestPageToPosition(anchor)?.prevKey?.plus(1) 
                ?: state.closestPageToPosition(anchor)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val page = params.key ?: 1

        return try {
            val items = fetchShows(page)
            LoadResult.Page(
                data = items,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (items.isNotEmpty()) page + 1 else null
            )
        } catch (e: IOException) {
            // Only IOException and HttpException become LoadResult.Error; any other exception
            // propagates out of load.
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }

}
