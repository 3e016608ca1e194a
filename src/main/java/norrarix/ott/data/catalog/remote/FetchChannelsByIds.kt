/*
 * Looks up channels by id by removing duplicates, splitting the ids into chunks and fetching every
 * chunk concurrently.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

suspend fun SupabaseCatalogService.fetchChannelsByIds(
    ids: Collection<Any>,
    permits: Semaphore,
    config: BackendConfig,
    path: String,
    baseQuery: String,
    idColumn: String,
): List<SupaChannel> = coroutineScope {
    // For example, 170 distinct ids give chunks of 80, 80 and 10, and results are joined in chunk
    // order; the shared semaphore bounds how many run at once.
    ids.distinct().chunked(80).map { chunk ->
        async { fetchChannelsChunk(permits, config, path, baseQuery, idColumn, chunk) }
    }.awaitAll().flatten()
}
