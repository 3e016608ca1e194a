package norrarix.ott.data.catalog.remote

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.core.BackendConfig

/**
 * Reads every page of [baseQuery], 1000 rows at a time.
 *
 *  * [since] adds an `updated_at=gt.<since>` filter so only rows changed after it are fetched.
 *  * Paging stops on an empty page, once a known total has been reached, or once more than
 *    100000 rows have been collected (a guard against a server that never stops returning rows).
 */
suspend fun SupabaseCatalogService.fetchAllByIdsPages(
    config: BackendConfig,
    path: String,
    baseQuery: String,
    since: String?
): List<Any?> {
    val all = ArrayList<Any?>()
    var offset = 0
    while (true) {
        val page = StringBuilder(baseQuery).apply {
            // since is URL-encoded so characters such as '+' reach the server intact.
            if (!since.isNullOrBlank()) append("&updated_at=gt.").append(URLEncoder.encode(since, "UTF-8"))
        }.append("&limit=1000&offset=").append(offset).toString()
        val (rows, total) = withContext(Dispatchers.IO) { fetchByIdsPage(config, path, page) }
        all.addAll(rows)
        // An empty page is the only stop when the server reports no total.
        if (rows.isEmpty()) break
        // Advancing by rows received, not by 1000, stays correct if the server returns shorter
        // pages.
        offset += rows.size
        // Example: total 2500 stops at offset 2500 after three pages. The cap is checked after a
        // page is appended, so the result can exceed 100000.
        if ((total != null && offset >= total) || all.size > 100000) break
    }
    return all
}
