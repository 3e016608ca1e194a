package app.core

import androidx.paging.PagingSource
import androidx.paging.PagingState
import java.io.IOException
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.dto.MovieListResponse
import norrarix.ott.domain.model.Movie
import retrofit2.HttpException

/**
 * Pages of movies from one API list call. [fetchPage] gets the 1-based page number; paging stops
 * at the response's last page, so a page left empty by filtering does not end the list.
 */
class ApiPagingSource(
    private val api: TmdbApiService,
    private val fetchPage: suspend (Int) -> MovieListResponse
) : PagingSource<Int, Movie>() {

    override fun getRefreshKey(state: PagingState<Int, Movie>): Int? =
        state.anchorPosition?.let { anchor ->
            val page = state.closestPageToPosition(anchor)
            page?.prevKey?.plus(1) ?: page?.nextKey?.minus(1)
        }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Movie> {
        val page = params.key ?: 1
        return try {
            val response = fetchPage(page)
            val lastPage = if (response.totalPages > 0) response.totalPages else page
            LoadResult.Page(
                data = response.results.map { it.toDomain() },
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (page < lastPage) page + 1 else null
            )
        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }
}
