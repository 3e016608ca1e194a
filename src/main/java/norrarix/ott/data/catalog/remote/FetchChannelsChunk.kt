/*
 * Fetches the channels whose idColumn value is in one chunk of ids, holding a semaphore permit for
 * the whole paged fetch.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

internal suspend fun SupabaseCatalogService.fetchChannelsChunk(
    permits: Semaphore,
    config: BackendConfig,
    path: String,
    baseQuery: String,
    idColumn: String,
    chunk: List<Any>,
): List<SupaChannel> {
    // Acquired before the try, so release runs only after a permit was actually taken.
    permits.acquire()
    try {
        val query = baseQuery + "&" + idColumn + "=in." + inList(chunk as List<String>)
        // Id lookups pass no `since`, so no delta filter is added.
        return withContext(Dispatchers.IO) { fetchChannelsPages(config, path, query, since = null) }
    } finally { permits.release() }
}
