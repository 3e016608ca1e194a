package app.core

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.domain.model.Genre
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.domain.model.TvShow

/** TV show lists (paged), details and genres from the TMDB-style API. */
interface TvRepository {

    /** [timeWindow] is "day" or "week"; [startPage] is added to the first page requested. */
    fun getTrendingTv(timeWindow: String, startPage: Int): Flow<PagingData<TvShow>>

    fun getPopularTv(startPage: Int): Flow<PagingData<TvShow>>

    fun getTopRatedTv(startPage: Int): Flow<PagingData<TvShow>>

    fun getOnTheAirTv(): Flow<PagingData<TvShow>>

    fun getAiringTodayTv(): Flow<PagingData<TvShow>>

    fun discoverTv(
        sortBy: String = "popularity.desc",
        genreId: Int? = null,
        year: Int? = null,
        minRating: Float? = null
    ): Flow<PagingData<TvShow>>

    suspend fun getTvDetail(tvId: Int, language: String = TmdbLanguage.locale): Result<TvDetail>

    suspend fun getTvGenres(): Result<List<Genre>>

    fun searchTv(query: String): Flow<PagingData<TvShow>>

    fun getTurkishDrama(startPage: Int): Flow<PagingData<TvShow>>

    fun getKoreanDrama(startPage: Int): Flow<PagingData<TvShow>>

    /** The most popular shows of one genre. */
    fun discoverTvByGenre(genreId: Int): Flow<PagingData<TvShow>> =
        discoverTv(sortBy = "popularity.desc", genreId = genreId)

    /** Like [getTvGenres], but throws on failure. */
    suspend fun getGenres(): List<Genre> = getTvGenres().getOrThrow()
}
