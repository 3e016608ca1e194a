package norrarix.ott.data.remote.pocketbase

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Subscribes a realtime client id to one topic by POSTing a JSON body of clientId and a
 * one-element subscriptions list to /api/realtime on the current base URL, adding the auth token
 * when it is nonblank.
 */
suspend fun PocketBaseRepository.registerRealtimeSubscription(clientId: String, topic: String) {
    val url = "${currentBaseUrl()}/api/realtime"
    val bodyJson = gson.toJson(mapOf("clientId" to clientId, "subscriptions" to listOf(topic)))
    val requestBody = bodyJson.toRequestBody("application/json".toMediaType())
    val token = ensureAuthToken()
    val request = Request.Builder().url(url).post(requestBody)
        .header("Content-Type", "application/json")
        .apply { if (!token.isNullOrBlank()) header("Authorization", token) }.build()
    client.newCall(request).execute().also { it.close() }
}
