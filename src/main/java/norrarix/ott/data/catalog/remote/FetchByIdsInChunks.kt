package norrarix.ott.data.catalog.remote

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import app.core.BackendConfig

/**
 * Runs the id IN-chunks (80 distinct ids each) of one batched read **concurrently**, bounded by
 * the shared [permits], each chunk drained over its own pages.
 */
suspend fun SupabaseCatalogService.fetchByIds(
    permits: Semaphore, config: BackendConfig, path: String, baseQuery: String, column: String,
    ids: Collection<String>
): List<Any?> = coroutineScope {
    // Empty ids start no requests. Results are flattened in chunk order, and one failing chunk
    // cancels the others through coroutineScope.
    ids.distinct()
        .chunked(80)
        .map { chunk -> async { fetchByIdsChunk(permits, config, path, baseQuery, column, chunk) } }
        .awaitAll()
        .flatten()
}
