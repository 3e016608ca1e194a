/*
 * Gathers all records of a collection by requesting page 1, then each following page while the
 * page number is below the reported totalPages, adding items in page order. Requests go through
 * executeWithFailover using PremiumChannelsRequestFactory, and each body is parsed with gson into
 * a PbListResponse. A failed first page throws IOException, while a failed or bodiless later page
 * just stops paging and returns what was gathered.
 */
package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlinx.coroutines.coroutineScope

suspend fun PocketBaseRepository.fetchAllPremiumChannels(
    collection: String,
    filter: String,
    sort: String,
    perPage: Int,
): List<PbPremiumChannel> = coroutineScope {
    val result = mutableListOf<PbPremiumChannel>()
    var page = 1
    val response = executeWithFailover { baseUrl, authToken ->
        PremiumChannelsRequestFactory(collection, filter, sort, perPage, page)(baseUrl, authToken)
    }
    if (!response.isSuccessful) {
        response.close()
        throw IOException("HTTP ${response.code} fetching $collection")
    }
    var json = response.use { it.body?.string() }
    if (json == null) throw IOException("Empty response body fetching $collection")

    val listType = TypeToken.getParameterized(PbListResponse::class.java, PbPremiumChannel::class.java).type
    var parsed: PbListResponse<PbPremiumChannel> = gson.fromJson(json, listType)

    result.addAll(parsed.items)

    // The page count is taken from the most recently fetched page.
    var totalPages = parsed.totalPages
    while (page < totalPages) {
        // Incremented before the request because the lambda below reads page when it runs; for
        // example, totalPages 3 fetches pages 2 and 3.
        page++
        val pageResponse = executeWithFailover { baseUrl, authToken ->
            PremiumChannelsRequestFactory(collection, filter, sort, perPage, page)(baseUrl, authToken)
        }
        if (!pageResponse.isSuccessful) { pageResponse.close(); break }
        val pageJson = pageResponse.use { it.body?.string() } ?: break
        parsed = gson.fromJson(pageJson, listType)
        result.addAll(parsed.items)
        totalPages = parsed.totalPages
    }

    result
}
