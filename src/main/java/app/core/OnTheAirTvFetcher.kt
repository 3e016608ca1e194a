package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.TvRepositoryImpl

/** Loads one page of on-the-air TV shows, excluding blocked ones. */
class OnTheAirTvFetcher(private val repository: TvRepositoryImpl) {
    suspend fun fetch(page: Int) =
        repository.api.getOnTheAirTv(page, TmdbLanguage.locale)
            .results
            .let { with(repository) { it.excludingBlocked() } }
            .map { it.toDomain() }
}
