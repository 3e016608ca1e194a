/*
 * Fetches the streams for one TV episode through the view model's engine repository and turns the
 * outcome into the view model's watch state. The preferred provider is tried first, under the
 * engine's fallback timeout, and its answer is normalized. Only a success from that attempt is
 * kept; otherwise the engine's general search runs. Any exception other than cancellation becomes
 * a retryable error.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * Body of TvDetailViewModel.onEngineWatchTvEpisode: asks [preferredProvider] first, then the other
 * providers in the engine's order, and publishes the links (or the error) to the watch state. On
 * success the episode's dub variants are loaded and the alternates prefetch starts.
 */
class StreamFetchJob(
    private val tmdbId: Int,
    private val season: Int,
    private val episode: Int,
    private val title: String,
    private val preferredProvider: String?,
    private val year: String?,
    completion: Continuation<*>?,
    private val viewModel: TvDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val engine = viewModel.engineRepository
        val yearNumber = year?.toIntOrNull()
        val result = try {
            val preferred = preferredProvider?.let { name ->
                engine.normalizeResult(
                    engine.withFallbackTimeout<FetchResult> {
                        engine.fetchTvStreamFromProvider(name, tmdbId, title, yearNumber, season, episode)
                    },
                    name
                )
            }
            // A preferred result that is an error or coming-soon is dropped, not shown. The
            // preferred name is still handed on as a one-element set, or as an empty set when none
            // was given.
            preferred?.takeIf { it is StreamsSuccess }
                ?: engine.fetchTvStream(tmdbId, title, yearNumber, season, episode, setOfNotNull(preferredProvider))
        } catch (e: CancellationException) {
            // Cancellation must propagate so the coroutine really stops. Without this branch, the
            // general catch below would turn it into an error message.
            throw e
        } catch (e: Exception) {
            FetchError(e.message ?: "", retryable = true)
        }
        when (result) {
            is StreamsSuccess -> {
                val links = result.streams.map { it.toVideoLink() }
                viewModel.selectedMboxId = tmdbId.toString()
                // The links are published before the dub lookup, which is awaited here. A failing
                // lookup leaves an empty variant list instead of an error.
                viewModel._watchState.value = PlaybackLoaded(links)
                viewModel.prefetchAlternateTvSources(tmdbId, title, year, season, episode, links.mapTo(HashSet()) { it.url })
                viewModel._dubVariants.value = runCatching {
                    engine.getDubVariantsForTv(title, tmdbId, season, episode, year)
                }.getOrDefault(emptyList())
            }
            is FetchError -> {
                // Both failure paths clear the alternates-loading flag, since no prefetch was
                // started. Coming-soon also hides the retry button.
                viewModel._alternatesLoading.value = false
                viewModel._watchState.value = PlaybackError(result.message, result.retryable)
            }
            is FetchComingSoon -> {
                viewModel._alternatesLoading.value = false
                viewModel._watchState.value = PlaybackError(result.message, showRetry = false)
            }
        }
    }
}
