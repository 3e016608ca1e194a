/*
 * Looks up stream links for an episode or movie through a list of source providers, either across
 * all providers that are not excluded or through one provider picked by name. Single-provider
 * lookups go through shared, which keys each call on kind, lower-cased provider name and the text
 * form of the query, runs it once in the engine's own IO scope and caches the Deferred in a
 * concurrent map, so repeated or concurrent callers with the same key await the same work. The
 * calls map and callScope are the only state that calls share.
 */
package norrarix.ott.data.remote.sources

import android.os.SystemClock
import app.core.DubVariant
import app.core.FetchComingSoon
import app.core.EngineStream
import app.core.EpisodeQuery
import app.core.FetchError
import app.core.FetchResult
import app.core.AppContextHolder
import app.core.NetNaijaProvider
import app.core.SourceProvider
import app.core.SourceResult
import app.core.StreamVariantsLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import norrarix.ott.R
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

class MultiSourceEngine(private val providers: List<SourceProvider>) {

    companion object {
        private const val TAG = "MultiSource"
        private const val PROVIDER_TIMEOUT_MS = 60_000L
        /**
         * Ten minutes in milliseconds (10 × 60 × 1000 = 600000), the default lifetime of a cached
         * call counted from its start.
         */
        private const val RESULT_TTL_MS = 10L * 60 * 1000
        /**
         * After a FetchComingSoon result, the entry's lifetime is cut so it lasts only this long
         * past the moment the result was read.
         */
        private const val EMPTY_RESULT_GRACE_MS = 15_000L
    }

    /**
     * SupervisorJob keeps one failed async call from cancelling the other shared calls running in
     * this scope.
     */
    private val callScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val calls = ConcurrentHashMap<String, CallEntry>()

    val providerNames: List<String> get() = providers.map { it.name }

    /**
     * fetchEpisode and fetchMovie differ only in which provider method execute calls, and their
     * results are not cached by shared.
     */
    suspend fun fetchEpisode(
        params: EpisodeQuery,
        excludeProviders: Set<String> = emptySet(),
    ): FetchResult = execute(
        params = params,
        excludeProviders = excludeProviders,
        call = { it.fetchEpisodeLinks(params) },
    )

    suspend fun fetchMovie(
        params: EpisodeQuery,
        excludeProviders: Set<String> = emptySet(),
    ): FetchResult = execute(
        params = params,
        excludeProviders = excludeProviders,
        call = { it.fetchMovieLinks(params) },
    )

    /**
     * The key lower-cases the provider name, so "Foo" and "foo" share one cached call, matching
     * the case-insensitive lookup in fetchFromProvider.
     */
    suspend fun fetchEpisodeFromProvider(providerName: String, params: EpisodeQuery): FetchResult =
        shared(
            key = "episode|${providerName.lowercase()}|$params",
            block = { fetchFromProvider(providerName, params) { it.fetchEpisodeLinks(params) } },
        )

    suspend fun fetchMovieFromProvider(providerName: String, params: EpisodeQuery): FetchResult =
        shared(
            key = "movie|${providerName.lowercase()}|$params",
            block = { fetchFromProvider(providerName, params) { it.fetchMovieLinks(params) } },
        )

    private suspend fun execute(
        params: EpisodeQuery,
        excludeProviders: Set<String> = emptySet(),
        call: suspend (SourceProvider) -> SourceResult,
    ): FetchResult {
        // Exclusion matching ignores case, and an empty set reuses the provider list without
        // filtering.
        val activeProviders = if (excludeProviders.isEmpty()) providers
        else providers.filter { provider -> excludeProviders.none { it.equals(provider.name, ignoreCase = true) } }

        // Reached when every provider was excluded, or the list was empty to begin with.
        if (activeProviders.isEmpty()) {
            val message = AppContextHolder.instance.getString(R.string.engine_no_extra_providers)
            return FetchComingSoon(message)
        }

        return withContext(Dispatchers.IO) {
            runProviders(activeProviders, params, call)
        }
    }

    suspend fun fetchFromProvider(
        providerName: String,
        params: EpisodeQuery,
        call: suspend (SourceProvider) -> SourceResult,
    ): FetchResult {
        // The first provider whose name matches without regard to case is used.
        val provider = providers.firstOrNull { it.name.equals(providerName, ignoreCase = true) }
        if (provider == null) {
            // Names of the available providers; the joined text is not used.
            providers.joinToString { it.name }
            return FetchComingSoon(AppContextHolder.instance.getString(R.string.engine_no_extra_links))
        }
        // Read but not used.
        params.episode
        return withContext(Dispatchers.IO) {
            // A provider that does not answer within PROVIDER_TIMEOUT_MS gives the result of
            // fetchTimeoutError instead of a null.
            withTimeoutOrNull(PROVIDER_TIMEOUT_MS) { call(provider).toFetchResult() }
                ?: fetchTimeoutError(provider.name)
        }
    }

    /**
     * Runs [block] once per [key] in the engine's own scope and lets concurrent callers share it.
     * Results stay cached until their entry expires; errors are dropped at once and empty
     * results only live for a short grace period.
     */
    suspend fun shared(
        key: String,
        block: suspend () -> FetchResult,
    ): FetchResult {
        val now = SystemClock.elapsedRealtime()
        // Expired entries for every key are purged on each call so the map does not keep finished
        // results forever.
        calls.entries.removeIf { entry -> now - entry.value.startedAt > entry.value.ttlMs }

        // compute runs atomically per key, so concurrent callers either reuse the live entry or
        // exactly one of them starts a new async block.
        val entry = calls.compute(key) { _: String, current: CallEntry? ->
            if (current == null || now - current.startedAt > current.ttlMs) {
                CallEntry(callScope.async { block() }, now)
            } else {
                current
            }
        }!!

        return try {
            val result = entry.deferred.await()
            // remove(key, entry) only drops this exact entry, so a newer entry under the same key
            // is left alone; for FetchComingSoon, a call started at 1000 ms and read at 4000 ms
            // gets ttlMs 3000 + 15000 = 18000, expiring at 19000, 15 s after the read.
            when (result) {
                is FetchError -> calls.remove(key, entry)
                is FetchComingSoon -> entry.ttlMs = SystemClock.elapsedRealtime() - entry.startedAt + EMPTY_RESULT_GRACE_MS
                else -> Unit
            }
            result
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            calls.remove(key, entry)
            throw e
        }
    }

    private data class CallEntry(
        val deferred: Deferred<FetchResult>,
        val startedAt: Long,
    ) {
        /**
         * var because shared shortens it after a FetchComingSoon result; the purge and the reuse
         * check both read it.
         */
        var ttlMs: Long = RESULT_TTL_MS
    }

    suspend fun fetchNetnaijaDubVariants(
        titles: List<String>,
        season: Int,
        episode: Int,
        targetYear: String? = null,
        isTvSeries: Boolean = true,
        tmdbId: Int = 0,
    ): List<DubVariant> {
        // Without a NetNaijaProvider in the list, no variants are looked up and the result is
        // empty.
        val netnaija = providers.filterIsInstance<NetNaijaProvider>().firstOrNull() ?: return emptyList()
        return withContext(Dispatchers.IO) { StreamVariantsLoader(netnaija, titles, targetYear, isTvSeries, null).load() }
    }

    suspend fun fetchNetnaijaVariantStreams(
        variant: DubVariant,
        season: Int,
        episode: Int,
    ): List<EngineStream> {
        val netnaija = providers.filterIsInstance<NetNaijaProvider>().firstOrNull() ?: return emptyList()
        return withContext(Dispatchers.IO) { variantStreams(netnaija, variant, season, episode) }
    }
}
