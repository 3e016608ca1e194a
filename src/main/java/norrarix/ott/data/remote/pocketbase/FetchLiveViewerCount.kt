/*
 * Counts the viewers of one channel whose last_seen is later than a cutoff that pbNowString
 * derives from staleThresholdMs. It asks the channel_viewers collection for a one-record page and
 * reads only totalItems from the reply. A non-success status, or a body that fails to parse,
 * yields null rather than an exception.
 */
package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.net.URLEncoder

internal suspend fun PocketBaseRepository.fetchLiveViewerCount(
    channelId: String,
    staleThresholdMs: Long,
): Int? = withContext(Dispatchers.IO) {
    val thresholdTime = pbNowString(staleThresholdMs)
    // Only viewers seen after the threshold count as live.
    val rawFilter = "channel='$channelId' && last_seen > '$thresholdTime'"
    // The filter contains quotes, spaces and ampersands, so it is encoded before being placed in
    // the query string.
    val encodedFilter = URLEncoder.encode(rawFilter, "UTF-8")

    executeWithFailover { baseUrl: String, token: String? ->
        createViewerCountRequest(encodedFilter, baseUrl, token)
    }.use { resp ->
        if (!resp.isSuccessful) {
            return@use null
        }
        val type = TypeToken.getParameterized(
            PbListResponse::class.java,
            PbChannelViewer::class.java,
        ).type
        // runCatching turns a missing or malformed body into null, matching the result for an HTTP
        // error.
        runCatching {
            val parsed: PbListResponse<PbChannelViewer> = gson.fromJson(resp.body?.string(), type)
            parsed.totalItems
        }.getOrNull()
    }
}

private fun createViewerCountRequest(
    encodedFilter: String,
    baseUrl: String,
    token: String?,
): Request = Request.Builder()
    .apply {
        // perPage=1 keeps the reply small, since the count comes from totalItems and the single
        // record itself is ignored.
        url("${PocketBaseRepository.apiCollectionsBase(baseUrl)}/channel_viewers/records?page=1&perPage=1&filter=$encodedFilter")
        get()
        header("Content-Type", "application/json")
        if (!token.isNullOrBlank()) header("Authorization", token)
    }
    .build()
