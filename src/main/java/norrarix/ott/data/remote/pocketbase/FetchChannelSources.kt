/*
 * Collects every page of a PocketBase collection listing as PbChannelSource records, running on
 * the IO dispatcher. Each loop turn sends a GET for the current page through executeWithFailover,
 * reads the body, parses it with gson into a PbListResponse and appends its items.
 */
package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException

internal suspend fun PocketBaseRepository.fetchChannelSources(
    collection: String, filter: String, sort: String, perPage: Int
): List<PbChannelSource> = withContext(Dispatchers.IO) {
    val items = mutableListOf<PbChannelSource>()
    var page = 1
    while (true) {
        // The request is rebuilt per server on failover and always reads the current page.
        val resp = executeWithFailover { baseUrl: String, token: String? ->
            Request.Builder().apply {
                url(buildUrl(baseUrl, collection, filter, sort, perPage, page))
                get()
                header("Content-Type", "application/json")
                if (!token.isNullOrBlank()) header("Authorization", token)
            }.build()
        }

        if (!resp.isSuccessful) {
            resp.close()
            // A failure on the first page throws, so the caller never mistakes an error for an
            // empty list. A failure on a later page only ends the loop, and the records already
            // gathered are returned.
            if (page == 1) {
                val msg = "HTTP ${resp.code} fetching $collection"
                throw IOException(msg)
            }
            break
        }

        // use closes the response whether or not reading the body succeeds.
        val body = resp.use { it.body?.string() }
        if (body == null) {
            if (page == 1) {
                val msg = "Empty response body fetching $collection"
                throw IOException(msg)
            }
            break
        }

        val type = TypeToken.getParameterized(PbListResponse::class.java, PbChannelSource::class.java).type
        val parsed = gson.fromJson<PbListResponse<PbChannelSource>>(body, type)

        items.addAll(parsed.items)
        // With totalPages 3 the loop reads pages 1, 2 and 3. An empty result reports 0 pages, so
        // the loop stops after page 1.
        if (page >= parsed.totalPages) break
        page++
    }
    items
}
