/*
 * Serves movie lists, details and genres from the TMDB API through the MovieRepository interface,
 * dropping blocked or low-quality entries before they reach callers. Each paged method builds a
 * Pager over ApiPagingSource whose loader calls one endpoint for a page and passes the results
 * through excludingBlocked. The blocked ids are read from AppConfig preferences on every filter
 * call, so a changed remote list applies from the next page loaded. The suspend methods return API
 * failures as Result.failure instead of throwing them.
 */
package norrarix.ott.data.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.core.ApiPagingSource
import app.core.AppConfig
import app.core.MovieRepository
import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.remote.dto.MovieDto
import norrarix.ott.domain.model.Genre
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.MovieDetail

class MovieRepositoryImpl(
    internal val api: TmdbApiService
) : MovieRepository {

    /**
     * Shared by every pager: a new page is requested once the user is within 5 items of the loaded
     * end, and with placeholders off the list holds only loaded items.
     */
    private val pagerConfig = PagingConfig(pageSize = 20, prefetchDistance = 5, enablePlaceholders = false)
    private val localBlockedMovieIds = setOf(
        1728704  // Always hidden, in addition to the remotely configured blocked ids.
    )

    /**
     * Keeps a movie unless its id is blocked, or it is a ko, ja or zh original with fewer than 5
     * votes (a null count counts as 0) and a null or blank backdrop. Example: a ja title with 3
     * votes and no backdrop is dropped, and the same title with 5 votes is kept.
     */
    internal fun excludingBlocked(movies: List<MovieDto>): List<MovieDto> {
        // Union of the ids parsed from the "blocked_movie_ids" preference and the local set,
        // rebuilt on each call rather than cached.
        val blockedIds = AppConfig.parseIdList(AppConfig.preferences.getString("blocked_movie_ids")) + localBlockedMovieIds
        return movies.filter { movie ->
            movie.id !in blockedIds && !(movie.originalLanguage in setOf("ko", "ja", "zh") && (movie.voteCount ?: 0) < 5 && movie.backdropPath.isNullOrBlank())
        }
    }

    override fun getTrendingMovies(timeWindow: String, startPage: Int): Flow<PagingData<Movie>> {
        return Pager(config = pagerConfig) {
            ApiPagingSource(api) { page ->
                val response = api.getTrendingMovies(timeWindow, startPage + page, TmdbLanguage.locale)
                response.copy(results = excludingBlocked(response.results))
            }
        }.flow
    }

    override fun getPopularMovies(startPage: Int): Flow<PagingData<Movie>> {
        return Pager(config = pagerConfig) {
            ApiPagingSource(api) { page ->
                val response = api.getPopularMovies(startPage + page, TmdbLanguage.locale)
                response.copy(results = excludingBlocked(response.results))
            }
        }.flow
    }

    override fun getNowPlayingMovies(startPage: Int): Flow<PagingData<Movie>> {
        return Pager(config = pagerConfig) {
            ApiPagingSource(api) { page ->
                val response = api.getNowPlayingMovies(startPage + page, TmdbLanguage.locale)
                response.copy(results = excludingBlocked(response.results))
            }
        }.flow
    }

    override fun getUpcomingMovies(): Flow<PagingData<Movie>> {
        return Pager(config = pagerConfig) {
            ApiPagingSource(api) { page ->
                val response = api.getUpcomingMovies(page, language = TmdbLanguage.locale)
                response.copy(results = excludingBlocked(response.results))
            }
        }.flow
    }

    override fun getTopRatedMovies(startPage: Int): Flow<PagingData<Movie>> {
        return Pager(config = pagerConfig) {
            ApiPagingSource(api) { page ->
                val response = api.getTopRatedMovies(startPage + page, TmdbLanguage.locale)
                response.copy(results = excludingBlocked(response.results))
            }
        }.flow
    }

    override fun getDocumentaries(startPage: Int): Flow<PagingData<Movie>> {
        return Pager(config = pagerConfig) {
            ApiPagingSource(api) { page ->
                val response = api.discoverMovies(
                    page = startPage + page,
                    sortBy = "popularity.desc",
                    withGenres = "99",
                    language = TmdbLanguage.locale
                )
                response.copy(results = excludingBlocked(response.results))
            }
        }.flow
    }

    override fun discoverMovies(
        sortBy: String,
        genreId: Int?,
        year: Int?,
        minRating: Float?
    ): Flow<PagingData<Movie>> {
        return Pager(config = pagerConfig) {
            ApiPagingSource(api) { page ->
                val response = api.discoverMovies(
                    page = page,
                    sortBy = sortBy,
                    withGenres = genreId?.toString(),
                    primaryReleaseYear = year,
                    voteAverageGte = minRating,
                    language = TmdbLanguage.locale
                )
                response.copy(results = excludingBlocked(response.results))
            }
        }.flow
    }

    override suspend fun getMovieDetail(movieId: Int, language: String): Result<MovieDetail> {
        return try {
            // Any failure of the localized request triggers one more request in en-US. If that
            // request throws an Exception too, the outer catch returns it as a failure.
            val dto = runCatching { api.getMovieDetail(movieId, language) }
                .getOrElse {
                    // Retry in English when the localized request fails.
                    api.getMovieDetail(movieId, "en-US")
                }
            // The recommendations and similar sections go through the same filter as the lists,
            // and a section that is null stays null.
            Result.success(
                dto.copy(
                    recommendations = dto.recommendations?.copy(results = excludingBlocked(dto.recommendations.results)),
                    similar = dto.similar?.copy(results = excludingBlocked(dto.similar.results))
                ).toDomain()
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override fun searchMovies(query: String): Flow<PagingData<Movie>> {
        return Pager(config = pagerConfig) {
            ApiPagingSource(api) { page ->
                val response = api.searchMovies(normalizeArabicSearchQuery(query), page, location = TmdbLanguage.queryLocale)
                response.copy(results = excludingBlocked(response.results))
            }
        }.flow
    }

    /**
     * Each replacement swaps one character for one character, so the trimmed query keeps its
     * length. For example, "إسلام" is sent as "اسلام".
     */
    private fun normalizeArabicSearchQuery(query: String): String =
        query.trim()
            // Unify Arabic letter variants so different spellings still match.
            .replace('أ', 'ا')
            .replace('إ', 'ا')
            .replace('آ', 'ا')
            .replace('ٱ', 'ا')
            .replace('ى', 'ي')
            .replace('ة', 'ه')

    override suspend fun getMovieGenres(): Result<List<Genre>> {
        return try {
            // Any exception from the request or from the mapping becomes Result.failure, and no
            // English retry is made here.
            val response = api.getMovieGenres(TmdbLanguage.locale)
            Result.success(response.genres.map { it.toDomain() })
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
