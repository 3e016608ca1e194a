/*
 * Fetches one page of TMDB TV discovery results, as a suspend function of a page offset added to
 * `startPage`. It applies fixed genre and original-language filters, excludes adult titles and
 * takes excluded keywords from remote config, where a blank value sends none.
 */
package app.core

import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.TvRepositoryImpl

class TvDiscoverFetcher(private val repository: TvRepositoryImpl, private val startPage: Int) : suspend (Int) -> List<TvShow> {
    override suspend fun invoke(pageOffset: Int): List<TvShow> {
        val apiService: TmdbApiService = repository.api
        val discoverTv = apiService.discoverTv(
            page = startPage + pageOffset,
            language = TmdbLanguage.getLocale(),
            with_genres = "18",
            with_original_language = "ko",
            include_adult = false,
            without_keywords = RemoteSettings.config().getString("tmdb_without_keywords").ifBlank { null }
        )
        // Blocked shows are removed before mapping to the domain type, so a page can hold fewer
        // results than TMDB returned.
        return repository.excludingBlocked(discoverTv.results).map { it.toDomain() }
    }
}
