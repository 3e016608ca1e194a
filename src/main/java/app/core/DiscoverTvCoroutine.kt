/*
 * Fetches one page of TV discovery results through the repository's api, using the genre,
 * provider, release-year and rating filters fixed at construction, then maps the remaining results
 * to domain objects.
 */
package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.TvRepositoryImpl

internal class DiscoverTvCoroutine(
    private val repository: TvRepositoryImpl,
    private val withGenres: String,
    private val filterId: Int?,
    private val releaseYear: Int?,
    private val voteAverage: Float?
) {
    suspend fun discover(page: Int) =
        with(repository) {
            // Null filters pass through as null, and the provider id is sent as text. The
            // excluded-keywords preference is sent only when it is non-blank, otherwise null.
            // Adult titles are always excluded.
            val response = api.discoverTv(
                page = page,
                language = TmdbLanguage.locale,
                withGenres = withGenres,
                withProviders = filterId?.toString(),
                releaseYearGte = releaseYear,
                voteAverageGte = voteAverage,
                includeAdult = false,
                withoutKeywords = AppConfig.preferences.getString("tmdb_without_keywords").takeIf(String::isNotBlank)
            )
            response.results.excludingBlocked().map { it.toDomain() }
        }
}
