package norrarix.ott.data.remote.engine

import app.core.InternalUtils
import app.core.DubVariant
import app.core.EngineStream
import app.core.EpisodeQuery
import app.core.FetchComingSoon
import app.core.FetchError
import app.core.FetchResult
import app.core.StreamsSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import norrarix.ott.R
import norrarix.ott.data.remote.sources.MultiSourceEngine

class EngineRepository(
    @JvmField val multiSourceEngine: MultiSourceEngine,
) {
    companion object {
        private const val TAG = "EngineRepository"
        private const val FALLBACK_TIMEOUT_MS = 30_000L
    }

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    suspend fun fetchTvStream(
        tmdbId: Int,
        title: String,
        year: Int?,
        season: Int,
        episode: Int,
        excludeProviders: Set<String> = emptySet(),
    ): FetchResult = withContext(Dispatchers.IO) {
        // The engine's provider order sets priority; exclusion only removes names and never
        // reorders.
        val ordered = multiSourceEngine.providerNames.filterNot { it in excludeProviders }
        firstPlayableInOrder(ordered) { providerName ->
            normalizeResult(
                withFallbackTimeout {
                    fetchTvStreamFromProvider(providerName, tmdbId, title, year, season, episode)
                },
                providerName
            )
        }
    }

    suspend fun fetchMovieStream(
        tmdbId: Int,
        title: String,
        year: Int?,
        imdbId: String? = null,
        excludeProviders: Set<String> = emptySet(),
    ): FetchResult = withContext(Dispatchers.IO) {
        val ordered = multiSourceEngine.providerNames.filterNot { it in excludeProviders }
        firstPlayableInOrder(ordered) { providerName ->
            normalizeResult(
                withFallbackTimeout {
                    fetchMovieStreamFromProvider(providerName, tmdbId, title, year, imdbId)
                },
                providerName
            )
        }
    }

    /**
     * Unlike fetchMovieStream, this single-provider call has no timeout and no stream filtering.
     */
    suspend fun fetchMovieStreamFromProvider(
        providerName: String,
        tmdbId: Int,
        title: String,
        year: Int?,
        imdbId: String? = null,
    ): FetchResult {
        return multiSourceEngine.fetchMovieFromProvider(
            providerName,
            EpisodeQuery(tmdbId = tmdbId, imdbId = imdbId, title = title, year = year)
        )
    }

    suspend fun fetchNetnaijaDubVariants(
        titles: List<String>,
        season: Int,
        episode: Int,
        targetYear: String? = null,
        isTvSeries: Boolean = true,
        tmdbId: Int = 0,
    ): List<DubVariant> {
        return multiSourceEngine.fetchNetnaijaDubVariants(
            titles = titles,
            season = season,
            episode = episode,
            targetYear = targetYear,
            isTvSeries = isTvSeries,
            tmdbId = tmdbId
        )
    }

    suspend fun fetchNetnaijaVariantStreams(
        variant: DubVariant,
        season: Int,
        episode: Int,
    ): List<EngineStream> {
        return multiSourceEngine.fetchNetnaijaVariantStreams(
            variant = variant,
            season = season,
            episode = episode
        )
    }

    suspend fun fetchTvStreamFromProvider(
        providerName: String,
        tmdbId: Int,
        title: String,
        year: Int?,
        season: Int,
        episode: Int,
    ): FetchResult {
        return multiSourceEngine.fetchEpisodeFromProvider(
            providerName,
            EpisodeQuery(tmdbId = tmdbId, imdbId = null, title = title, year = year, season = season, episode = episode)
        )
    }

    suspend fun fetchWithVariant(
        mboxId: String,
        variantSubjectId: String,
        season: Int? = null,
        episode: Int? = null,
        params: EpisodeQuery? = null,
    ): FetchResult {
        return FetchError(InternalUtils.instance.getString(R.string.engine_content_not_found))
    }

    suspend fun getDetail(mboxId: String): Any? {
        return null
    }

    // Queries all providers concurrently and returns the first success in the given order.
    suspend fun firstPlayableInOrder(
        ordered: List<String>,
        fetch: suspend (String) -> FetchResult,
    ): FetchResult = coroutineScope {
        // Every provider starts at once, but results are read in list order, so a slow early
        // provider holds back a ready later one until it finishes or times out.
        val pending = ordered.map { providerName -> async { fetch(providerName) } }
        var last: FetchResult? = null
        for (deferred in pending) {
            val result = deferred.await()
            if (result is StreamsSuccess) {
                // Cancelling the rest lets coroutineScope return without waiting for slower
                // providers; an exception thrown by any fetch instead cancels them all and
                // propagates.
                pending.forEach { it.cancel() }
                return@coroutineScope result
            }
            last = result
        }
        // With no success this is the last provider's result, not the first error; an empty list
        // gives the generic no-links error.
        last ?: FetchError(InternalUtils.instance.getString(R.string.engine_no_extra_links))
    }

    // ------------------------------------------------------------------
    // Timeout + normalizeResult
    // ------------------------------------------------------------------

    // Runs the block with a 30 s limit; a timeout (or null result) yields a FetchError.
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> withFallbackTimeout(block: suspend () -> T): T {
        // The cast assumes T accepts a FetchError; callers here use FetchResult, and any other T
        // fails at the call site with ClassCastException.
        return withTimeoutOrNull(FALLBACK_TIMEOUT_MS) { block() }
            ?: FetchError(InternalUtils.instance.getString(R.string.engine_no_extra_links)) as T
    }

    fun normalizeResult(result: FetchResult, source: String): FetchResult {
        return when (result) {
            is StreamsSuccess -> {
                val streams = result.streams
                // Keeps the first stream per non-blank URL, then sorts by ascending quality
                // weight; URLs a, blank, a, b become a, b before sorting.
                val filtered = streams
                    .filter { it.url.isNotBlank() }
                    .distinctBy      { it.url }
                    .sortedBy        { -it.quality }

                when {
                    // Reporting an emptied list as an error lets firstPlayableInOrder move on to
                    // the next provider.
                    filtered.isEmpty() -> FetchError(
                        InternalUtils.instance.getString(R.string.engine_no_extra_links)
                    )
                    else               -> StreamsSuccess(filtered)
                }
            }
            is FetchError, is FetchComingSoon -> result
        }
    }
}
