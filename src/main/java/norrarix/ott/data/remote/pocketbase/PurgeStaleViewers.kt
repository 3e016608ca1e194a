/*
 * Deletes channel_viewers records for one channel whose last_seen is earlier than the timestamp
 * pbNowString derives from staleThresholdMs. One listing request for page 1, with up to 50
 * records, finds the candidate ids. A non-success response or an unparsable body yields no ids, so
 * nothing is deleted. A failed deletion is ignored, so the remaining ids are still tried.
 */
package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import okhttp3.Request

private fun buildViewersRequest(filter: String, baseUrl: String, authToken: String?): Request {
    val url = "${PocketBaseRepository.apiCollectionsBase(baseUrl)}/channel_viewers/records?page=1&perPage=50&filter=$filter"
    return Request.Builder().url(url).get()
        .header("Content-Type", "application/json")
        .apply { if (!authToken.isNullOrBlank()) header("Authorization", authToken) }.build()
}

/**
 * Backslashes are doubled first so the backslashes added before quotes stay single; for example,
 * a'b becomes 'a\'b'.
 */
private fun quoteFilterValue(value: String): String =
    "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'"

suspend fun PocketBaseRepository.purgeStaleViewers(staleThresholdMs: Long, channelId: String) {
    val threshold = pbNowString(staleThresholdMs)
    val filter = "channel=${quoteFilterValue(channelId)} && last_seen < ${quoteFilterValue(threshold)}"
    val encodedFilter = URLEncoder.encode(filter, "UTF-8")
    val response = executeWithFailover { baseUrl, authToken ->
        buildViewersRequest(encodedFilter, baseUrl, authToken)
    }
    val staleIds = response.use { resp ->
        if (!resp.isSuccessful) {
            emptyList<String>()
        } else {
            val type = TypeToken.getParameterized(PbListResponse::class.java, PbChannelViewer::class.java).type
            runCatching {
                val listRes: PbListResponse<PbChannelViewer> = gson.fromJson(resp.body?.string(), type)
                listRes.items.map { it.id }
            }.getOrElse { emptyList() }
        }
    }
    staleIds.forEach { id -> runCatching { deleteViewerHeartbeat(id) } }
}
