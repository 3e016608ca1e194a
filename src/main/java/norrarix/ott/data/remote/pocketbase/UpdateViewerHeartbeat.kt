/*
 * Sends a PATCH to a channel_viewers record that sets last_seen to the current time from
 * PocketBaseRepository, and reports whether the server answered with a success status. The JSON
 * body is built once, and executeWithFailover calls buildRequest with the base URL and
 * authorization it supplies.
 */
package norrarix.ott.data.remote.pocketbase

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class UpdateViewerHeartbeat(private val recordId: String) {
    suspend operator fun invoke(): Boolean {
        val json = PocketBaseRepository.gson.toJson(mapOf("last_seen" to PocketBaseRepository.pbNowString()))
        val body = json.toRequestBody("application/json".toMediaType())
        return PocketBaseRepository.executeWithFailover { baseUrl, authHeader ->
            buildRequest(recordId, body, baseUrl, authHeader)
        }.use { it.isSuccessful }
    }

    companion object {
        internal fun buildRequest(recordId: String, body: RequestBody, baseUrl: String, authorization: String?): Request {
            return Request.Builder()
                .apply {
                    url("${PocketBaseRepository.apiCollectionsBase(baseUrl)}/channel_viewers/records/$recordId")
                    method("PATCH", body)
                    header("Content-Type", "application/json")
                    // A null or blank authorization leaves the header out rather than sending an
                    // empty value.
                    if (!authorization.isNullOrBlank()) header("Authorization", authorization)
                }
                .build()
        }
    }
}
