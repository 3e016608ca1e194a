/*
 * Fetches every channel-source row whose column value is in the given chunk, paging through all
 * results while one semaphore permit is held.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun SupabaseCatalogService.fetchChannelSourcesChunk(
    permits: Semaphore,
    config: BackendConfig,
    path: String,
    baseQuery: String,
    column: String,
    chunk: List<String>,
): List<SupaChannelSource> {
    // Limits how many chunks are fetched at the same time
    return permits.withPermit {
        // Adds an in. filter on column, built from the chunk's values.
        val query = "$baseQuery&$column=in.${inList(chunk)}"
        (Dispatchers.IO) {
            // since is null here, so no updated_at filter is added.
            fetchChannelSourcesAllPages(config, path, query, since = null)
        }
    }
}
