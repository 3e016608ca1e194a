package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.core.YT
import java.io.IOException

internal suspend fun PocketBaseRepository.fetchPackages(
    collection: String, filter: String, sort: String, perPage: Int
): List<PbPackage> = withContext(Dispatchers.IO) {
    val items = mutableListOf<PbPackage>()
    var page = 1
    while (true) {
        // The request is rebuilt per server on failover and always reads the current page.
        val resp = executeWithFailover { baseUrl: String, token: String? ->
            YT().apply {
                j(buildUrl(baseUrl, collection, filter, sort, perPage, page))
                d()
                e("Content-Type", "application/json")
                if (!token.isNullOrBlank()) e("Authorization", token)
            }.b()
        }

        if (!resp.m()) {
            resp.close()
            if (page == 1) {
                val msg = "HTTP ${resp.d} fetching $collection"
                throw IOException(msg)
            }
            break
        }

        val body = resp.use { it.u?.string() }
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
        // If totalPages is 2, pages 1 and 2 are fetched.
        if (page >= parsed.totalPages) break
        page++
    }
    items
}
