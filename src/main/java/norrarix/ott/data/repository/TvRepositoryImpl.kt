/*
 * Serves TV listings and details from the TMDB API service as Flows of PagingData and as Results.
 * Each list method wraps one API call in a ShowPagingSource behind a Pager, and all the Pagers
 * share one PagingConfig. Every returned page passes through excludingBlocked before reaching
 * callers, and so do the recommendations and similar lists of a detail. Details merge a localized
 * request with an optional English one, and search queries are normalized before each request.
 */
package norrarix.ott.data.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.core.AppConfig
import app.core.ShowPagingSource
import app.core.TvRepository
import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.remote.dto.TvDetailDto
import norrarix.ott.data.remote.dto.TvShowDto
import norrarix.ott.domain.model.Genre
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.domain.model.TvShow

class TvRepositoryImpl(
    val api: TmdbApiService
) : TvRepository {

    /**
     * Shared by every Pager here. With placeholders off, the list grows only as pages arrive, and
     * a new load starts when the user is within 5 items of the loaded end.
     */
    private val pagerConfig = PagingConfig(
        pageSize = 20,
        prefetchDistance = 5,
        enablePlaceholders = false
    )

    /**
     * A page number p from ShowPagingSource is sent as startPage + p. With startPage 3, p = 1
     * requests API page 4 and p = 2 requests page 5. The factory lambda builds a fresh source each
     * time the Pager needs one, for example after a refresh.
     */
    override fun getTrendingTv(timeWindow: String, startPage: Int): Flow<PagingData<TvShow>> =
        Pager(
            config = pagerConfig,
            pagingSourceFactory = {
                ShowPagingSource { page ->
                    api.getTrendingTv(timeWindow, startPage + page).results.excludingBlocked().map { it.toDomain() }
                }
            }
        ).flow

    // ── TMDB official endpoints ───────────────────────────────────────────────

    override fun getPopularTv(startPage: Int): Flow<PagingData<TvShow>> =
        Pager(
            config = pagerConfig,
            pagingSourceFactory = {
                ShowPagingSource { page ->
                    api.getPopularTv(startPage + page).results.excludingBlocked().map { it.toDomain() }
                }
            }
        ).flow

    override fun getTopRatedTv(startPage: Int): Flow<PagingData<TvShow>> =
        Pager(
            config = pagerConfig,
            pagingSourceFactory = {
                ShowPagingSource { page ->
                    api.getTopRatedTv(startPage + page).results.excludingBlocked().map { it.toDomain() }
                }
            }
        ).flow

    /**
     * Unlike the methods above, this takes no start page, so page numbers go to the API unchanged.
     */
    override fun getOnTheAirTv(): Flow<PagingData<TvShow>> =
        Pager(
            config = pagerConfig,
            pagingSourceFactory = {
                ShowPagingSource { page ->
                    api.getOnTheAirTv(page).results.excludingBlocked().map { it.toDomain() }
                }
            }
        ).flow

    override fun getAiringTodayTv(): Flow<PagingData<TvShow>> =
        Pager(
            config = pagerConfig,
            pagingSourceFactory = {
                ShowPagingSource { page ->
                    api.getAiringTodayTv(page).results.excludingBlocked().map { it.toDomain() }
                }
            }
        ).flow

    // ── Discover with filters ─────────────────────────────────────────────────

    override fun discoverTv(
        sortBy: String,
        genreId: Int?,
        year: Int?,
        minRating: Float?
    ): Flow<PagingData<TvShow>> =
        Pager(
            config = pagerConfig,
            pagingSourceFactory = {
                ShowPagingSource { page ->
                    api.discoverTv(sortBy, genreId, year, minRating, page).results.excludingBlocked().map { it.toDomain() }
                }
            }
        ).flow

    /**
     * Returns a failure only when the English fallback request throws, after the localized one has
     * failed, or when a later step throws. A failed English companion request never fails the
     * call.
     */
    override suspend fun getTvDetail(tvId: Int, language: String): Result<TvDetail> {
        return try {
            // Details in the requested language; falls back to English if that request fails.
            val local = runCatching { api.getTvDetail(tvId, language) }.getOrNull()
                ?: api.getTvDetail(tvId, "en-US")
            // English details, only for non-English requests; a failed request is ignored.
            val eng: TvDetailDto? =
                if (language == "en-US" || language == "en") null
                else runCatching { api.getTvDetail(tvId, "en-US") }.getOrNull()

            // originalName prefers the English response's value. It falls back to the localized
            // value when there is no English response or that response has no value. There is no
            // English response for en or en-US requests, or when that request failed.
            val finalDto = local.copy(
                // The displayed title stays the localized one
                name              = local.name,
                recommendations   = local.recommendations?.let {
                    // Related shows are filtered by the same rules as list pages, and a null list
                    // stays null.
                    it.copy(results = it.results.excludingBlocked())
                },
                similar           = local.similar?.let {
                    it.copy(results = it.results.excludingBlocked())
                },
                originalName      = (eng ?: local).originalName ?: local.originalName
            )
            Result.success(finalDto.toDomain())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Genre names follow TmdbLanguage.locale rather than a language chosen by the caller. Any
     * exception becomes a failure.
     */
    override suspend fun getTvGenres(): Result<List<Genre>> = try {
        Result.success(
            api.getTvGenres(TmdbLanguage.locale).genres
                .map { it.toDomain() }
        )
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The query is normalized inside the lambda, so normalization runs again for every page loaded
     * and yields the same string each time.
     */
    override fun searchTv(query: String): Flow<PagingData<TvShow>> =
        Pager(
            config = pagerConfig,
            pagingSourceFactory = {
                ShowPagingSource { page ->
                    api.searchTv(normalizeArabicSearchQuery(query), page).results.excludingBlocked().map { it.toDomain() }
                }
            }
        ).flow

    // ── Turkish / Korean drama ───────────────────────────────────────────────

    override fun getTurkishDrama(
        startPage: Int
    ): Flow<PagingData<TvShow>> = Pager(
        config = pagerConfig,
        pagingSourceFactory = {
            ShowPagingSource { page ->
                api.discoverTv(originalLanguage = "tr", page = startPage + page).results.excludingBlocked().map { it.toDomain() }
            }
        }
    ).flow

    /**
     * Uses the same page offset as getTurkishDrama; only the original language differs.
     */
    override fun getKoreanDrama(
        startPage: Int
    ): Flow<PagingData<TvShow>> = Pager(
        config = pagerConfig,
        pagingSourceFactory = {
            ShowPagingSource { page ->
                api.discoverTv(originalLanguage = "ko", page = startPage + page).results.excludingBlocked().map { it.toDomain() }
            }
        }
    ).flow

    /** Shows always filtered out, in addition to the remotely configured blocklist. */
    private val localBlockedTvIds = setOf(
        233643,
        95897
    )

    /**
     * Removes blocked titles and unrated Eastern-language titles.
     * - IDs from the "blocked_tv_ids" config and the local blocklist are removed.
     * - CJK-language titles (ko/ja/zh) with < 5 votes AND no backdrop are removed.
     */
    fun List<TvShowDto>.excludingBlocked(): List<TvShowDto> {
        // The remote blocklist is read and parsed on every call, which means once per page loaded.
        // A changed config therefore applies to the next page without rebuilding the Pager.
        val blocked = AppConfig.parseIdList(AppConfig.preferences.getString("blocked_tv_ids")) + localBlockedTvIds
        return filter { item ->
            if (item.id in blocked) return@filter false
            val isCjk    = item.originalLanguage in listOf("ko", "ja", "zh")
            // A missing vote count counts as 0. For example, a ko title with null votes and a
            // blank backdrop is dropped. A ko title with 3 votes and a backdrop is kept, and so is
            // a ja title with 12 votes and no backdrop.
            val noBanner = (item.voteCount ?: 0) < 5 && item.backdropPath.isNullOrBlank()
            !(isCjk && noBanner)
        }
    }

    /**
     * Trims the query and unifies Arabic letter variants: alef forms become a plain alef,
     * alef maksura becomes yeh and teh marbuta becomes heh.
     */
    fun normalizeArabicSearchQuery(query: String): String =
        query.trim()
            .replace('\u0623', '\u0627')
            .replace('\u0625', '\u0627')
            .replace('\u0622', '\u0627')
            .replace('\u0671', '\u0627')
            .replace('\u0649', '\u064a')
            .replace('\u0629', '\u0647')

}
