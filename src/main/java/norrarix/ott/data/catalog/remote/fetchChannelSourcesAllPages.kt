/*
 * Pages through channel-source rows 1000 at a time, moving the offset forward by the rows
 * received, and returns all of them together.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke
import java.net.URLEncoder

internal suspend fun SupabaseCatalogService.fetchChannelSourcesAllPages(
    config: BackendConfig, path: String, baseQuery: String, since: String?,
): ArrayList<SupaChannelSource> {
    val out = arrayListOf<SupaChannelSource>()
    var offset = 0
    while (true) {
        var q = baseQuery
        // Optional incremental filter for rows updated after since; the value is URL-encoded so
        // characters such as + or : reach the server intact.
        if (!since.isNullOrBlank()) q += "&updated_at=gt." + URLEncoder.encode(since, "UTF-8")
        q += "&limit=1000&offset=$offset"
        val (page, total) = (Dispatchers.IO) { fetchChannelSourcesPage(config, path, q) }
        out.addAll(page)
        if (page.isEmpty()) break
        offset += page.size
        // Example with total 2500: the offset goes to 1000, then 2000, then 2500, and the loop
        // stops after three pages.
        if (total != null && offset >= total) break
        // Hard cap on the number of collected rows
        if (out.size > 100_000) break
    }
    return out
}
