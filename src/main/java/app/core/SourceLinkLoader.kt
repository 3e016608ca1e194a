package app.core

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope

/**
 * Queries every (slug, url) source of a [MirrorSourceProvider] at once and merges their streams,
 * one per URL, best quality first.
 */
class SourceLinkLoader(
    private val urls: List<Pair<String, String>>,
    private val provider: MirrorSourceProvider,
) {
    suspend fun load(): SourceResult = try {
        val items = ArrayList(urls.map { (slug, url) -> url to slug })
        val streams = coroutineScope { PairFetchLambda(items, provider)(this) }
            .flatten()
            .filterIsInstance<EngineStream>()
            .distinctBy { it.url }
            .sortedByDescending { it.quality }
        if (streams.isEmpty()) EmptyResult else StreamResult(streams)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ErrorResult(e)
    }
}
