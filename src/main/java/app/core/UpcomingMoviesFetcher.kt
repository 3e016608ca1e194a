/*
 * Fetches one page of upcoming movies in the current TMDB locale, removes blocked entries through
 * the repository and maps the rest to domain list items.
 */
package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.MovieRepositoryImpl
import norrarix.ott.domain.model.Movie

internal class UpcomingMoviesFetcher(
    private val repository: MovieRepositoryImpl,
) {
    suspend operator fun invoke(page: Int): List<Movie> {
        val response = repository.excludingBlocked(
            repository.api.getUpcomingMovies(page, TmdbLanguage.locale).results,
        )
        return response.mapTo(ArrayList()) { it.toDomain() }
    }
}
