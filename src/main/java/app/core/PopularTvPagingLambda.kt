package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.TvRepositoryImpl

/**
 * Loads one page of popular TV shows, shifted by [pageOffset], with blocked shows removed.
 */
class PopularTvPagingLambda(
    private val repository: TvRepositoryImpl,
    private val pageOffset: Int,
) : suspend (Int) -> List<*> {

    /**
     * Requests page plus pageOffset, e.g. page 1 with offset 2 fetches page 3; removing blocked
     * shows can shorten it.
     */
    override suspend fun invoke(page: Int): List<*> {
        val response = repository.api.getPopularTv(page + pageOffset, TmdbLanguage.locale)
        return with(repository) { response.results.excludingBlocked() }.map { it.toDomain() }
    }
}
