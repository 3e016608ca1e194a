package norrarix.ott.data.remote.sources

import app.core.AppContextHolder
import app.core.DubVariant
import app.core.EmptyResult
import app.core.EngineStream
import app.core.EpisodeQuery
import app.core.ErrorResult
import app.core.FetchComingSoon
import app.core.FetchError
import app.core.FetchResult
import app.core.NetNaijaProvider
import app.core.SourceProvider
import app.core.SourceResult
import app.core.StreamResult
import app.core.StreamsSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import norrarix.ott.R

private const val RUN_PROVIDER_TIMEOUT_MS = 60_000L

private fun noLinksMessage(): String = AppContextHolder.instance.getString(R.string.engine_no_extra_links)

/** Streams become a success, nothing a "coming soon", a failure a retryable error. */
internal fun SourceResult.toFetchResult(): FetchResult = when (this) {
    is StreamResult -> if (streams.isEmpty()) FetchComingSoon(noLinksMessage()) else StreamsSuccess(streams)
    is EmptyResult -> FetchComingSoon(noLinksMessage())
    is ErrorResult -> FetchError(cause?.message ?: noLinksMessage(), retryable = true)
}

/** A provider that did not answer in time; the call may be retried. */
internal fun fetchTimeoutError(providerName: String): FetchResult =
    FetchError("$providerName: timeout", retryable = true)

/**
 * Asks every provider at once and merges their streams (first per URL, best quality first).
 * With no stream at all, an error is reported only when no provider answered without failing.
 */
internal suspend fun runProviders(
    providers: List<SourceProvider>,
    params: EpisodeQuery,
    call: suspend (SourceProvider) -> SourceResult,
): FetchResult = coroutineScope {
    val results = providers.map { provider ->
        async {
            try {
                withTimeoutOrNull(RUN_PROVIDER_TIMEOUT_MS) { call(provider) }
                    ?: ErrorResult(Exception("${provider.name}: timeout"))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ErrorResult(e)
            }
        }
    }.awaitAll()

    val streams = results.filterIsInstance<StreamResult>()
        .flatMap { it.streams }
        .filter { it.url.isNotBlank() }
        .distinctBy { it.url }
        .sortedByDescending { it.quality }
    when {
        streams.isNotEmpty() -> StreamsSuccess(streams)
        results.isNotEmpty() && results.all { it is ErrorResult } ->
            FetchError((results.first() as ErrorResult).cause?.message ?: noLinksMessage(), retryable = true)
        else -> FetchComingSoon(noLinksMessage())
    }
}

/** Streams of one language version of a NetNaija title. */
internal fun variantStreams(
    netnaija: NetNaijaProvider,
    variant: DubVariant,
    season: Int,
    episode: Int,
): List<EngineStream> {
    val token = netnaija.resolveToken() ?: return emptyList()
    val ep = if (variant.isSeries) episode else 0
    val se = if (variant.isSeries) season else 0
    return netnaija.fetchStreams(token, variant.subjectId, variant.detailPath, se, ep, false).first
}
