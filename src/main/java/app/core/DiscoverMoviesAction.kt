package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.MovieRepositoryImpl

class DiscoverMoviesAction(
    private val repository: MovieRepositoryImpl,
    private val startPage: Int,
) {
    suspend operator fun invoke(pageOffset: Int) =
        repository.api.discoverMovies(page = startPage + pageOffset, language = TmdbLanguage.getLocale(), withGenres = "99", includeAdult = false, withoutKeywords = AppConfig.preferences.getString("tmdb_without_keywords").takeUnless { it.isNullOrBlank() }).results.let(repository::excludingBlocked).map { it.toDomain() }
}
