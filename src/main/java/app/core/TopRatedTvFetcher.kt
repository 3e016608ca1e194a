package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.TvRepositoryImpl
import norrarix.ott.domain.model.TvShow

/**
 * Loads a page of top-rated TV shows, shifted by [pageOffset], without blocked entries.
 */
private fun topRatedTvFetcher(repository: TvRepositoryImpl, pageOffset: Int): suspend (pageIndex: Int) -> List<TvShow> =
    { page -> with(repository) { api.getTopRatedTv(page + pageOffset, TmdbLanguage.locale).results.excludingBlocked() }.map { it.toDomain() } }
