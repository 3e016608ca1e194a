/*
 * Loads top-rated movies in the current locale, minus blocked ones, as domain models.
 */
package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.MovieRepositoryImpl

/**
 * Page 2 with a pageStep of 1 requests page 3.
 */
suspend fun TopRatedMoviesLoader(repository: MovieRepositoryImpl, page: Int, pageStep: Int) =
    repository.excludingBlocked(repository.api.getTopRatedMovies(page + pageStep, TmdbLanguage.locale).results).map { it.toDomain() }
