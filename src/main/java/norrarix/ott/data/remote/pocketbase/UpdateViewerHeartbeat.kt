package norrarix.ott.data.remote.pocketbase

import app.core.HG
import app.core.YT
import app.core.ZT
import app.core.cU
import app.core.dU

class UpdateViewerHeartbeat(private val recordId: String) {
    suspend operator fun invoke(): Boolean {
        val json = PocketBaseRepository.gson.toJson(mapOf("last_seen" to PocketBaseRepository.pbNowString()))
        val body = cU.a(json, HG.a("application/json"))
        return PocketBaseRepository.executeWithFailover { baseUrl, authHeader ->
            buildRequest(recordId, body, baseUrl, authHeader)
        }.use { it.m() }
    }

    companion object {
        internal fun buildRequest(recordId: String, body: dU, baseUrl: String, authorization: String?): ZT {
            return YT()
                .apply {
                    j("${PocketBaseRepository.apiCollectionsBase(baseUrl)}/channel_viewers/records/$recordId")
                    f("PATCH", body)
                    e("Content-Type", "application/json")
                    if (!authorization.isNullOrBlank()) e("Authorization", authorization)
                }
                .b()
        }
    }
}
