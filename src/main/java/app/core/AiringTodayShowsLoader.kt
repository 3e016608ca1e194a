/*
 * Fetches one page of shows airing today in the current locale, drops blocked entries, and maps
 * each to its domain form.
 */
package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.TvRepositoryImpl

class AiringTodayShowsLoader(private val repository: TvRepositoryImpl) {
    suspend fun load(page: Int) =
        with(repository) {
            repository.api.getAiringTodayTv(page, TmdbLanguage.locale).results.excludingBlocked()
        }.map { it.toDomain() }
}
