/*
 * Loads one page of now-playing movies in the current locale after shifting the page number, drops
 * blocked entries and maps the rest to Movie.
 */
package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.repository.MovieRepositoryImpl
import norrarix.ott.domain.model.Movie

// The requested page is shifted by a fixed offset before calling the API.
private suspend fun MovieRepositoryImpl.NowPlayingMoviesFetch(offset: Int, page: Int): List<Movie> {
    return excludingBlocked(api.getNowPlayingMovies(page + offset, TmdbLanguage.locale).results).map { it.toDomain() }
}
