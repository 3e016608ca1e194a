/*
 * Posts a channel_viewers record that links a channel to a session and stamps it with the current
 * last_seen time. It returns the new record's id, or null if the server rejects the request or its
 * reply cannot be parsed.
 */
package norrarix.ott.data.remote.pocketbase

import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun CoroutineScope.postViewerHeartbeat(
    channelId: String,
    sessionId: String,
): String? {
    val json    = PocketBaseRepository.gson.toJson(mapOf("channel" to channelId, "session_id" to sessionId, "last_seen" to PocketBaseRepository.pbNowString()))
    val body    = json.toRequestBody("application/json".toMediaType())
    val response = PocketBaseRepository.executeWithFailover { baseUrl, authToken ->
        Request.Builder()
            .url("${PocketBaseRepository.apiCollectionsBase(baseUrl)}/channel_viewers/records")
            .post(body)
            .addHeader("Content-Type", "application/json")
            .apply { if (!authToken.isNullOrBlank()) addHeader("Authorization", authToken) }
            .build()
    }
    // The use block closes the response on every path, including the early return of null on a
    // non-success status.
    return response.use { resp ->
        if (!resp.isSuccessful) return null
        runCatching { PocketBaseRepository.gson.fromJson(resp.body?.string(), PbChannelViewer::class.java).id }.getOrNull()
    }
}
