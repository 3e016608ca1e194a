/*
 * Collects every record of a collection by requesting pages from 1 upward through the failover
 * executor. Each body is decoded as a PbListResponse of the caller's type, and its items are
 * appended in page order.
 */
package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

// ── Core paginated fetch ──────────────────────────────────────────────────────
// authToken is forwarded as the Authorization header.

internal suspend inline fun <reified T : Any> CoroutineScope.fetchAll(
    collection: String,
    filter: String?,
    sort: String?,
    perPage: Int,
): List<T> {
    val all  = mutableListOf<T>()
    var page = 1
    do {
        // Copied so the request lambda always builds the URL for this iteration's page, whatever
        // the counter holds later.
        val currentPage = page
        val response = PocketBaseRepository.executeWithFailover { baseUrl, authToken ->
            val url = PocketBaseRepository.buildUrl(baseUrl, collection, filter.orEmpty(), sort.orEmpty(), perPage, currentPage)
            Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .apply { if (!authToken.isNullOrBlank()) addHeader("Authorization", authToken) }
                .build()
        }

        if (!response.isSuccessful) {
            val code = response.code
            response.close()
            // If the first page fails, throw.
            // If a later page fails, return what we have so far.
            if (page == 1) throw IOException("HTTP $code fetching $collection")
            break
        }

        val body = response.use { it.body?.string() }
        if (body == null) {
            if (page == 1) throw IOException("Empty response body fetching $collection")
            break
        }

        // Reified T supplies the element class at runtime, so Gson can decode the generic page
        // type.
        val listType = TypeToken.getParameterized(PbListResponse::class.java, T::class.java).type
        val result   = PocketBaseRepository.gson.fromJson<PbListResponse<T>>(body, listType)
        all.addAll(result.items)

        // The while test uses this page's totalPages: with 3, page reaches 4 after the third fetch
        // and the loop ends.
        page++
    } while (page <= result.totalPages)

    return all
}
