/*
 * Runs the same paginated loop as fetchAll but fixed to PbAudioSource, so it needs no inline
 * reified type parameter. Items are appended in page order, and a null body is handled like a
 * failed status.
 */
package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

// ── Core paginated fetch ──────────────────────────────────────────────────────

internal suspend fun CoroutineScope.fetchAllAudioSources(
    collection: String,
    filter: String?,
    sort: String?,
    perPage: Int,
): List<PbAudioSource> {
    val all  = mutableListOf<PbAudioSource>()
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

        val listType = TypeToken.getParameterized(PbListResponse::class.java, PbAudioSource::class.java).type
        val result   = PocketBaseRepository.gson.fromJson<PbListResponse<PbAudioSource>>(body, listType)
        all.addAll(result.items)

        // The condition reads totalPages from this page's reply. With totalPages 2, page becomes 3
        // after the second page and the loop exits; with totalPages 0, only page 1 is fetched.
        page++
    } while (page <= result.totalPages)

    return all
}
