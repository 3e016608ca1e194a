package app.core

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.domain.model.Genre
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.MovieDetail

/** Movie lists (paged), details and genres from the TMDB-style API. */
interface MovieRepository {

    /** [timeWindow] is "day" or "week"; [startPage] is added to the first page requested. */
    fun getTrendingMovies(timeWindow: String, startPage: Int): Flow<PagingData<Movie>>

    fun getPopularMovies(startPage: Int): Flow<PagingData<Movie>>

    fun getNowPlayingMovies(startPage: Int): Flow<PagingData<Movie>>

    fun getUpcomingMovies(): Flow<PagingData<Movie>>

    fun getTopRatedMovies(startPage: Int): Flow<PagingData<Movie>>

    fun getDocumentaries(startPage: Int): Flow<PagingData<Movie>>

    fun discoverMovies(
        sortBy: String = "popularity.desc",
        genreId: Int? = null,
        year: Int? = null,
        minRating: Float? = null
    ): Flow<PagingData<Movie>>

    suspend fun getMovieDetail(movieId: Int, language: String = TmdbLanguage.locale): Result<MovieDetail>

    fun searchMovies(query: String): Flow<PagingData<Movie>>

    suspend fun getMovieGenres(): Result<List<Genre>>

    /** The most popular movies of one genre. */
    fun discoverMoviesByGenre(genreId: Int): Flow<PagingData<Movie>> =
        discoverMovies(sortBy = "popularity.desc", genreId = genreId)

    /** Like [getMovieGenres], but throws on failure. */
    suspend fun getGenres(): List<Genre> = getMovieGenres().getOrThrow()
}
