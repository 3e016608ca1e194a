package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.jvm.internal.Ref

/**
 * Opens every server page of an episode at once (with the episode page as referer) and collects the
 * streams they embed, in server order.
 */
class FetchSourcesBlock(
    private val urls: List<String>,
    private val provider: Prime4UProvider,
    private val referer: String,
) : suspend (CoroutineScope) -> List<EngineStream> {
    override suspend fun invoke(scope: CoroutineScope): List<EngineStream> {
        val ref = Ref.ObjectRef<String?>().apply { element = referer }
        return urls.mapIndexed { index, url ->
            scope.async { runCatching { ServerSourceFetcher(provider, url, ref, index).fetch() }.getOrDefault(emptyList()) }
        }.awaitAll().flatten()
    }
}
