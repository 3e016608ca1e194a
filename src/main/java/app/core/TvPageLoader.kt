/*
 * Fetches one discover page per call from the repository's API, using a page number offset from a
 * fixed base. Blocked shows are filtered out, and the remainder are mapped to domain TvShow
 * objects.
 */
package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.TvRepositoryImpl

/**
 * Stateless helper that fetches a TMDB TV discover page and drops blocked
 * shows from it.
 *
 * Usage:
 * ```
 * val page = TvPageLoader(repository = repo, basePage = 2)
 *     .load(1) // pageOffset = 1 → fetches page 3
 * ```
 */
class TvPageLoader(
    private val repository: TvRepositoryImpl,
    private val basePage: Int,
) {
    suspend fun load(pageOffset: Int): List<TvShow> {
        val api = repository.api
        // The query is fixed to genre "18", original language "tr" and no adult titles. A blank
        // tmdb_without_keywords preference is passed as null.
        val response = api.discoverTv(
            page = basePage + pageOffset,
            language = TmdbLanguage.locale,
            genre = "18",
            originalLanguage = "tr",
            includeAdult = false,
            withoutKeywords = AppConfig.preferences.getString("tmdb_without_keywords").ifBlank { null }
        )
        // Blocked results are removed before mapping, so the returned list can be shorter than the
        // page.
        return repository.excludingBlocked(response.results).map { it.toDomain() }
    }
}
