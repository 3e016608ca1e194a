/*
 * Looks up channel sources for a set of ids by removing duplicates, splitting them into chunks of
 * 80 and running each chunk as its own async job in scope. The shared semaphore caps how many of
 * these jobs run at once.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

internal suspend fun SupabaseCatalogService.fetchChannelSourcesByIds(
    scope: CoroutineScope, ids: Collection<String>, permits: Semaphore,
    config: BackendConfig, path: String, baseQuery: String, column: String,
): List<SupaChannelSource> = ids.distinct().chunked(80)
    .map { chunk ->
        scope.async {
            // Example: 170 distinct ids make chunks of 80, 80 and 10. Results are flattened in
            // chunk order, and if any chunk fails, awaitAll throws.
            fetchChannelSourcesChunk(
                permits = permits,
                config = config,
                path = path,
                baseQuery = baseQuery,
                column = column,
                chunk = chunk,
            )
        }
    }
    .awaitAll().flatten()
