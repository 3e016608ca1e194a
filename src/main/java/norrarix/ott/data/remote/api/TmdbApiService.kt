/*
 * Retrofit interface for TMDB v3. List calls return one MovieListResponse or TvListResponse page,
 * detail calls return a single DTO that already holds credits, similar and recommendations, and
 * the external_ids and genre calls fill in the rest. Each call suspends and, as Retrofit does for
 * suspend functions that return a body, throws on a non-2xx status or an I/O failure. The language
 * defaults are evaluated on every call, so they read TmdbLanguage at call time. A later
 * setFromCode therefore changes the next request without rebuilding the service.
 */
package norrarix.ott.data.remote.api

import norrarix.ott.data.remote.dto.ExternalIdsDto
import norrarix.ott.data.remote.dto.GenreListResponse
import norrarix.ott.data.remote.dto.MovieDetailDto
import norrarix.ott.data.remote.dto.MovieListResponse
import norrarix.ott.data.remote.dto.TvDetailDto
import norrarix.ott.data.remote.dto.TvListResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * TMDB v3 calls. The api_key (and a default language) are added by NetworkModule's interceptor;
 * an explicit language parameter here wins over the default.
 */
interface TmdbApiService {

    // ── Movies ────────────────────────────────────────────────────────────

    @GET("trending/movie/{time_window}")
    suspend fun getTrendingMovies(
        @Path("time_window") timeWindow: String,
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): MovieListResponse

    /**
     * page is 1-based, as TMDB counts pages; the response echoes it back with totalPages for
     * paging.
     */
    @GET("movie/popular")
    suspend fun getPopularMovies(
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): MovieListResponse

    @GET("movie/now_playing")
    suspend fun getNowPlayingMovies(
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): MovieListResponse

    @GET("movie/upcoming")
    suspend fun getUpcomingMovies(
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): MovieListResponse

    @GET("movie/top_rated")
    suspend fun getTopRatedMovies(
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): MovieListResponse

    /**
     * Retrofit leaves null query values out of the URL, so only the filters a caller sets reach
     * TMDB. withGenres is a String, so several genre ids can be sent in TMDB's comma (all of) or
     * pipe (any of) form.
     */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("page") page: Int,
        @Query("sort_by") sortBy: String = "popularity.desc",
        @Query("with_genres") withGenres: String? = null,
        @Query("primary_release_year") primaryReleaseYear: Int? = null,
        @Query("vote_average.gte") voteAverageGte: Float? = null,
        @Query("include_adult") includeAdult: Boolean = false,
        @Query("language") language: String = TmdbLanguage.locale
    ): MovieListResponse

    /**
     * Search sends queryLocale, which returns the same tag as locale. Retrofit URL-encodes the
     * query text, so callers pass it raw.
     */
    @GET("search/movie")
    suspend fun searchMovies(
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("include_adult") includeAdult: Boolean = false,
        @Query("language") location: String = TmdbLanguage.queryLocale
    ): MovieListResponse

    /**
     * Retrofit appends the language parameter after the fixed append_to_response query. One
     * request then returns the detail, credits, similar and recommendations blocks that
     * MovieDetailDto reads.
     */
    @GET("movie/{movie_id}?append_to_response=credits,similar,recommendations")
    suspend fun getMovieDetail(
        @Path("movie_id") movieId: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): MovieDetailDto

    /**
     * This call takes no language parameter. Either id in the result can be null when TMDB has no
     * match.
     */
    @GET("movie/{movie_id}/external_ids")
    suspend fun getMovieExternalIds(@Path("movie_id") movieId: Int): ExternalIdsDto

    /**
     * Genre names come back in the requested language; the ids stay the same in every language.
     */
    @GET("genre/movie/list")
    suspend fun getMovieGenres(@Query("language") language: String = TmdbLanguage.locale): GenreListResponse

    // ── TV ────────────────────────────────────────────────────────────────

    @GET("trending/tv/{time_window}")
    suspend fun getTrendingTv(
        @Path("time_window") timeWindow: String,
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): TvListResponse

    /**
     * The TV list calls follow the same page and language pattern as the movie lists, each
     * returning one TvListResponse page.
     */
    @GET("tv/popular")
    suspend fun getPopularTv(
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): TvListResponse

    @GET("tv/top_rated")
    suspend fun getTopRatedTv(
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): TvListResponse

    @GET("tv/on_the_air")
    suspend fun getOnTheAirTv(
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): TvListResponse

    @GET("tv/airing_today")
    suspend fun getAiringTodayTv(
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): TvListResponse

    /**
     * Here page follows several defaulted filters, so a caller that skips a filter must pass page
     * by name. genreId takes a single id. originalLanguage filters on the show's original
     * language, for example "ko".
     */
    @GET("discover/tv")
    suspend fun discoverTv(
        @Query("sort_by") sortBy: String = "popularity.desc",
        @Query("with_genres") genreId: Int? = null,
        @Query("first_air_date_year") year: Int? = null,
        @Query("vote_average.gte") minRating: Float? = null,
        @Query("page") page: Int,
        @Query("with_original_language") originalLanguage: String? = null,
        @Query("include_adult") includeAdult: Boolean = false,
        @Query("language") language: String = TmdbLanguage.locale
    ): TvListResponse

    /**
     * The language and includeAdult parameters come in the opposite order to searchMovies, so pass
     * them by name.
     */
    @GET("search/tv")
    suspend fun searchTv(
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("language") language: String = TmdbLanguage.queryLocale,
        @Query("include_adult") includeAdult: Boolean = false
    ): TvListResponse

    /**
     * This works like getMovieDetail, so one request yields the TvDetailDto with its seasons and
     * all three appended blocks.
     */
    @GET("tv/{tv_id}?append_to_response=credits,similar,recommendations")
    suspend fun getTvDetail(
        @Path("tv_id") tvId: Int,
        @Query("language") language: String = TmdbLanguage.locale
    ): TvDetailDto

    @GET("tv/{tv_id}/external_ids")
    suspend fun getTvExternalIds(@Path("tv_id") tvId: Int): ExternalIdsDto

    /**
     * Like getMovieGenres, but for the TV genre list, whose ids partly differ from the movie ones.
     */
    @GET("genre/tv/list")
    suspend fun getTvGenres(@Query("language") language: String = TmdbLanguage.locale): GenreListResponse
}
