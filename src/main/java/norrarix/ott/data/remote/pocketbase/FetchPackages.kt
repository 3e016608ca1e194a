/*
 * Fetches all PbPackage records of a PocketBase collection page by page on the IO dispatcher. Each
 * page request goes through executeWithFailover and is parsed with gson as a PbListResponse. Its
 * items are appended until the page count from the server is reached.
 */
package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException

internal suspend fun PocketBaseRepository.fetchPackages(
    collection: String, filter: String, sort: String, perPage: Int
): List<PbPackage> = withContext(Dispatchers.IO) {
    val items = mutableListOf<PbPackage>()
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
            // An error on page 1 is raised as an IOException carrying the status code. Errors on
            // later pages end paging early and keep the partial list.
            if (page == 1) {
                val msg = "HTTP ${resp.code} fetching $collection"
                throw IOException(msg)
            }
            break
        }

        // A null body is handled below in the same way as an HTTP error: fatal on page 1,
        // otherwise it ends paging.
        val body = resp.use { it.body?.string() }
        if (body == null) {
            if (page == 1) {
                val msg = "Empty response body fetching $collection"
                throw IOException(msg)
            }
            break
        }

        val type = TypeToken.getParameterized(PbListResponse::class.java, PbPackage::class.java).type
        val parsed = gson.fromJson<PbListResponse<PbPackage>>(body, type)

        items.addAll(parsed.items)
        // For example, totalPages 2 means pages 1 and 2 are fetched, then page equals 2 and the
        // loop exits. A reported total of 0 exits after page 1.
        if (page >= parsed.totalPages) break
        page++
    }
    items
}
