/*
 * Deletes one channel_viewers record by its id, sending the auth header only when a token is
 * present.
 */
package norrarix.ott.data.remote.pocketbase

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

internal suspend fun CoroutineScope.deleteViewerHeartbeat(recordId: String) {
    val response = PocketBaseRepository.executeWithFailover { baseUrl, authToken ->
        Request.Builder()
            .url("${PocketBaseRepository.apiCollectionsBase(baseUrl)}/channel_viewers/records/$recordId")
            .delete()
            .apply { if (!authToken.isNullOrBlank()) addHeader("Authorization", authToken) }
            .build()
    }
    // The status is never checked; closing just frees the connection.
    response.close()
}
