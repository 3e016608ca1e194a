package norrarix.ott.data.remote.engine

import app.core.AppContextHolder
import app.core.DubVariant
import app.core.EngineStream
import app.core.EpisodeVariant
import app.core.EpisodeQuery
import app.core.FetchComingSoon
import app.core.FetchError
import app.core.FetchResult
import app.core.StreamsSuccess
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import norrarix.ott.R
import norrarix.ott.data.remote.aflaam.VideoLink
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

    /** One episode of the show titled [slug]; [episodeId] is the show's TMDB id. */
    suspend fun fetchEpisode(slug: String, episodeId: String, season: Int, episode: Int): FetchResult =
        fetchTvStream(episodeId.toIntOrNull() ?: 0, slug, null, season, episode)

    /**
     * Versions of one episode to choose from. The sources give no separate version list for an
     * episode, so there is nothing to choose and the caller fetches the episode itself.
     */
    suspend fun fetchEpisodeVariants(mboxId: String, season: Int, episode: Int): List<EpisodeVariant> = emptyList()

    /** Variants returned so far, by subject id, so their streams can be fetched by id alone. */
    private val knownVariants = ConcurrentHashMap<String, DubVariant>()

    private fun remember(variants: List<DubVariant>): List<DubVariant> =
        variants.also { list -> list.forEach { knownVariants[it.subjectId] = it } }

    suspend fun findDubVariants(mediaType: String, mediaId: Int, title: String, season: Int, episode: Int): List<DubVariant> =
        remember(fetchNetnaijaDubVariants(listOf(title), season, episode, null, mediaType == "tv", mediaId))

    suspend fun getDubVariantsForTv(title: String, mediaId: Int, season: Int, episode: Int, year: String?): List<DubVariant> =
        remember(fetchNetnaijaDubVariants(listOf(title), season, episode, year, true, mediaId))

    suspend fun getDubVariantsForMovie(title: String, mediaId: Int, year: String?): List<DubVariant> =
        remember(fetchNetnaijaDubVariants(listOf(title), 0, 0, year, false, mediaId))

    /** Streams of a variant found earlier by one of the dub-variant calls; empty for an unknown id. */
    suspend fun getMediaStreams(subjectId: String, season: Int, episode: Int, bridgeHint: String?): List<EngineStream> {
        val known = knownVariants[subjectId] ?: return emptyList()
        val variant = if (bridgeHint != null && known.bridgeHint == null) known.copy(bridgeHint = bridgeHint) else known
        return fetchNetnaijaVariantStreams(variant, season, episode).also { variantStreams[subjectId] = it }
    }

    /** Streams last found for each variant, by subject id. */
    private val variantStreams = ConcurrentHashMap<String, List<EngineStream>>()

    /** Links already fetched for the variant [variantSubjectId]; empty when none were fetched yet. */
    fun getCachedVideoLinks(variantSubjectId: String): List<VideoLink> =
        variantStreams[variantSubjectId].orEmpty().map { it.toVideoLink() }

    /**
     * Fresh links of a movie, or of one episode of a show ("tv"; season and episode default to 1).
     * The sources know titles by TMDB id, so [mboxId] is passed back as given.
     */
    suspend fun getVideoLinks(
        mediaId: Int,
        mediaType: String,
        title: String,
        mboxId: String? = null,
        season: Int? = null,
        episode: Int? = null,
    ): EngineResult<EngineVideoLinks> {
        val result = if (mediaType == "tv") {
            fetchTvStream(mediaId, title, null, season ?: 1, episode ?: 1)
        } else {
            fetchMovieStream(mediaId, title, null)
        }
        return when (result) {
            is StreamsSuccess -> EngineResult.Success(EngineVideoLinks(result.streams.map { it.toVideoLink() }, mboxId, null))
            is FetchError -> EngineResult.Error(result.message)
            is FetchComingSoon -> EngineResult.Error(result.message)
        }
    }

    /**
     * Streams of a movie from the first provider that has any, with the dub variants found for it;
     * the sources know titles by TMDB id, which stands as the mbox id.
     */
    suspend fun scrapeMovieSourcesWithDubs(
        tmdbId: Int,
        title: String?,
        year: String?,
        imdbId: String?,
    ): Result<MovieSources> = runCatching {
        val name = title.orEmpty()
        when (val result = fetchMovieStream(tmdbId, name, year?.toIntOrNull(), imdbId)) {
            is StreamsSuccess -> MovieSources(
                links = result.streams.map { it.toVideoLink() },
                mboxId = tmdbId.toString(),
                dubVariants = runCatching { getDubVariantsForMovie(name, tmdbId, year) }.getOrDefault(emptyList()),
            )
            is FetchError -> throw IllegalStateException(result.message)
            is FetchComingSoon -> throw IllegalStateException(result.message)
        }
    }

    /** Links of one dub variant ([season]/[episode] for a show); fails when it has none. */
    suspend fun scrapeVariantSources(
        variant: DubVariant,
        mboxId: String?,
        season: Int? = null,
        episode: Int? = null,
        movieTitle: String? = null,
    ): Result<List<VideoLink>> = runCatching {
        knownVariants.putIfAbsent(variant.subjectId, variant)
        fetchNetnaijaVariantStreams(variant, season ?: 0, episode ?: 0)
            .filter { it.url.isNotBlank() }
            .map { it.toVideoLink() }
            .ifEmpty { throw IllegalStateException(AppContextHolder.instance.getString(R.string.engine_content_not_found)) }
    }

    /** Asks each of [providers] for the title once, so their caches are warm; results are dropped. */
    suspend fun warmUpStreams(
        tmdbId: Int,
        title: String,
        year: String?,
        imdbId: String?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        providers: List<String>,
    ) {
        providers.forEach { provider ->
            withFallbackTimeout {
                if (seasonNumber != null && episodeNumber != null) {
                    fetchTvStreamFromProvider(provider, tmdbId, title, year?.toIntOrNull(), seasonNumber, episodeNumber)
                } else {
                    fetchMovieStreamFromProvider(provider, tmdbId, title, year?.toIntOrNull(), imdbId)
                }
            }
        }
    }

    suspend fun fetchWithVariant(
        mboxId: String,
        variantSubjectId: String,
        season: Int? = null,
        episode: Int? = null,
        params: EpisodeQuery? = null,
    ): FetchResult {
        // A dub variant found earlier plays from its own streams.
        knownVariants[variantSubjectId]?.let { variant ->
            val streams = fetchNetnaijaVariantStreams(variant, season ?: 0, episode ?: 0)
            if (streams.isNotEmpty()) return StreamsSuccess(streams)
        }
        return FetchError(AppContextHolder.instance.getString(R.string.engine_content_not_found))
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
        last ?: FetchError(AppContextHolder.instance.getString(R.string.engine_no_extra_links))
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
            ?: FetchError(AppContextHolder.instance.getString(R.string.engine_no_extra_links)) as T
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
                        AppContextHolder.instance.getString(R.string.engine_no_extra_links)
                    )
                    else               -> StreamsSuccess(filtered)
                }
            }
            is FetchError, is FetchComingSoon -> result
        }
    }
}
