/*
 * Searches one source for a query and returns its playable streams. It finds the title page,
 * scrapes it and lists its servers, then resolves all servers concurrently.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal class LinkSearchCoroutine(
    private val limit: Int,
    private val query: String,
    private val source: StreamSearchSource,
) {
    suspend fun run(): List<EngineStream> = try {
        if (source.baseUrl.isBlank()) emptyList<EngineStream>()
        else {
            // Every blocking step runs on the IO dispatcher, and a null result from any step ends
            // the search with an empty list.
            val url = withContext(Dispatchers.IO) { SubtitleSearch(query, source).search() } ?: return emptyList()
            val page = withContext(Dispatchers.IO) { StreamScrapeJob(limit, url, source)() } ?: return emptyList()
            val servers = withContext(Dispatchers.IO) { ServerListFetcher(source, page).fetch() }
            if (servers.isEmpty()) emptyList<EngineStream>()
            else {
                val candidates = coroutineScope {
                    // Resolvers run in parallel, and those returning null are dropped.
                    servers.map { (name, link) -> async { StreamLinkResolver(source, link, page, name).resolve() } }.awaitAll().filterNotNull()
                }
                // Keeps the first stream for each URL, then puts Arabic-ready streams first and
                // higher quality next. A 480 Arabic stream comes before a 1080 non-Arabic one.
                candidates
                    .distinctBy { it.url }
                    .sortedWith(
                        compareByDescending<EngineStream> { it.isAlreadyArabic }
                            .thenByDescending { it.quality },
                    )
            }
        }
    } catch (_: Throwable) {
        // Any throwable from the steps becomes an empty result.
        emptyList<EngineStream>()
    }
}
