/*
 * Holds one shared permit while reading every page of a single id chunk's IN filter, so chunks run
 * concurrently stay within the semaphore's limit.
 */
package norrarix.ott.data.catalog.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import app.core.BackendConfig

/** One IN-chunk: bounded concurrency (shared [permits]), drained over every page. */
suspend fun SupabaseCatalogService.fetchByIdsChunk(
    permits: Semaphore, config: BackendConfig, path: String, baseQuery: String, column: String,
    chunk: List<String>
): List<Any?> {
    permits.acquire()
    // The finally block returns the permit even when the read fails or is cancelled.
    return try {
        val query = "$baseQuery&$column=in.${inList(chunk)}"
        withContext(Dispatchers.IO) { fetchAllByIdsPages(config, path, query, since = null) }
    } finally { permits.release() }
}
