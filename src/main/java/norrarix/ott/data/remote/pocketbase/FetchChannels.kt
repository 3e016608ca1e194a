/*
 * Pages through a PocketBase collection and returns all of its PbChannel records, doing the
 * network work on Dispatchers.IO. Each page is requested via executeWithFailover with the same
 * filter, sort and page size. The parsed items accumulate in one list until the reported page
 * count is reached.
 */
package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException

internal suspend fun PocketBaseRepository.fetchChannels(
    collection: String, filter: String, sort: String, perPage: Int
): List<PbChannel> = withContext(Dispatchers.IO) {
    val items = mutableListOf<PbChannel>()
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
            // Only the first page is fatal. After that, an HTTP error truncates the result to the
            // pages already read instead of discarding them.
            if (page == 1) {
                val msg = "HTTP ${resp.code} fetching $collection"
                throw IOException(msg)
            }
            break
        }

        // Reading the body inside use releases the connection before parsing starts.
        val body = resp.use { it.body?.string() }
        if (body == null) {
            if (page == 1) {
                val msg = "Empty response body fetching $collection"
                throw IOException(msg)
            }
            break
        }

        val type = TypeToken.getParameterized(PbListResponse::class.java, PbChannel::class.java).type
        val parsed = gson.fromJson<PbListResponse<PbChannel>>(body, type)

        items.addAll(parsed.items)
        // The loop stops when page reaches totalPages. For example, 120 records at perPage 50 give
        // 3 pages, and a total of 0 ends the loop after the first request.
        if (page >= parsed.totalPages) break
        page++
    }
    items
}
