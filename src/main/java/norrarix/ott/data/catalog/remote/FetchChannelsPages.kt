/*
 * Pages through a channel table with limit and offset, collecting every row into one list,
 * optionally only rows updated after `since`. Each page is fetched on the IO dispatcher through
 * getPageResult, which also returns the reported total that lets the loop stop early.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SupabaseCatalogService.fetchChannelsPages(
    config: BackendConfig,
    path: String,
    baseQuery: String,
    since: String?,
): List<SupaChannel> {
    val all = mutableListOf<SupaChannel>()
    var offset = 0
    val pageSize = 1000
    val maxRows = 100_000
    // Stops on an empty page, once the reported total is reached, or past the row cap.
    while (true) {
        val query = buildString {
            append(baseQuery)
            // A blank `since` counts as null, so no updated_at filter is added.
            val delta = since?.takeIf(String::isNotBlank)
            if (!delta.isNullOrBlank()) {
                append("&updated_at=gt.")
                append(URLEncoder.encode(delta, "UTF-8"))
            }
            append("&limit=")
            append(pageSize)
            append("&offset=")
            append(offset)
        }

        val (page, totalCount) = withContext(Dispatchers.IO) {
            getPageResult<SupaChannel>(config, path, query)
        }
        all += page
        if (page.isEmpty()) break
        // The offset advances by the rows actually returned, not by pageSize.
        offset += page.size
        if (totalCount != null && offset >= totalCount) break
        // The cap is checked only after appending, so the result can pass 100,000: at exactly
        // 100,000 rows one more page is fetched, giving up to 101,000.
        if (all.size > maxRows) break
    }
    return all
}
