package norrarix.ott.data.remote.pocketbase

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.core.YT
import app.core.ZT
import java.net.URLEncoder

/**
 * Returns null instead of throwing when the request is rejected or when the body is missing or
 * unparsable.
 */
internal suspend fun PocketBaseRepository.fetchLiveViewerCount(
    channelId: String,
    staleThresholdMs: Long,
): Int? = withContext(Dispatchers.IO) {
    val thresholdTime = pbNowString(staleThresholdMs)
    // Only viewers seen after the threshold count as live.
    val rawFilter = "channel='$channelId' && last_seen > '$thresholdTime'"
    // The filter contains quotes, spaces and &&, so it must be encoded before going into the query
    // string.
    val encodedFilter = URLEncoder.encode(rawFilter, "UTF-8")

    executeWithFailover { baseUrl: String, token: String? ->
        createViewerCountRequest(encodedFilter, baseUrl, token)
    }.use { resp ->
        if (!resp.m()) {
            return@use null
        }
        val type = TypeToken.getParameterized(
            PbListResponse::class.java,
            PbChannelViewer::class.java,
        ).type
        runCatching {
            val parsed: PbListResponse<PbChannelViewer> = gson.fromJson(resp.u?.string(), type)
            parsed.totalItems
        }.getOrNull()
    }
}

private fun createViewerCountRequest(
    encodedFilter: String,
    baseUrl: String,
    token: String?,
): ZT = YT()
    .apply {
        // perPage=1 keeps the payload small. Only totalItems is read, and it counts every match
        // regardless of page size.
        j("${PocketBaseRepository.apiCollectionsBase(baseUrl)}/channel_viewers/records?page=1&perPage=1&filter=$encodedFilter")
        d()
        e("Content-Type", "application/json")
        if (!token.isNullOrBlank()) e("Authorization", token)
    }
    .b()
