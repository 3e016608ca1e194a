/*
 * Fetches trending TV page page + startPage in the current TMDB locale, removes blocked results
 * and maps the rest to domain objects.
 */
package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.TvRepositoryImpl

private suspend fun TvRepositoryImpl.TrendingTvPageFetcher(timeWindow: String, startPage: Int, page: Int) =
    api.getTrendingTv(timeWindow, page + startPage, TmdbLanguage.locale).let { resp ->
        resp.results.excludingBlocked().map { it.toDomain() }
    }
