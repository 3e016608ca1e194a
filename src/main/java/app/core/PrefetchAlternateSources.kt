package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * Body of TvDetailViewModel.prefetchAlternateTvSources: asks every provider for the episode at
 * once and adds, in provider order, each new link that is not one of [primaryUrls] to the extra
 * links. The loading flag is cleared when all have answered.
 */
class PrefetchAlternateSources(
    private val viewModel: TvDetailViewModel,
    private val tmdbId: Int,
    private val title: String,
    private val year: String?,
    private val season: Int,
    private val episode: Int,
    private val primaryUrls: Set<String>,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val engine = viewModel.engineRepository
        val yearNumber = year?.toIntOrNull()
        coroutineScope {
            val pending = engine.multiSourceEngine.providerNames.map { name ->
                async {
                    runCatching {
                        engine.normalizeResult(
                            engine.withFallbackTimeout<FetchResult> {
                                engine.fetchTvStreamFromProvider(name, tmdbId, title, yearNumber, season, episode)
                            },
                            name
                        )
                    }.getOrNull()
                }
            }
            for (deferred in pending) {
                val result = deferred.await() as? StreamsSuccess ?: continue
                val current = viewModel._extraLinks.value
                val known = current.mapTo(HashSet()) { it.url } + primaryUrls
                val fresh = result.streams.map { it.toVideoLink() }.filter { it.url !in known }.distinctBy { it.url }
                if (fresh.isNotEmpty()) viewModel._extraLinks.value = current + fresh
            }
        }
        viewModel._alternatesLoading.value = false
    }
}
