/*
 * Gets Xtream credentials for a device by POSTing its id and key as a form over the service's HTTP
 * client, parsing the JSON reply with the service's Gson and validating it with ProvisionChecks. A
 * non-2xx status, an unparsable or rejected body, or a blank username or password ends in an
 * IOException.
 */
package app.core

import java.io.IOException
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import okhttp3.FormBody
import okhttp3.Request
import norrarix.ott.data.catalog.xtream.XtreamService

// Posts device id and key to the provisioning endpoint and turns the
// answer into credentials.
class ProvisionXtreamDevice(
    val baseUrl: String,
    val deviceId: String,
    val apiKey: String,
    val service: XtreamService,
) : suspend CoroutineScope.() -> XtreamCredentials {

    override suspend fun invoke(scope: CoroutineScope): XtreamCredentials {
            val request = Request.Builder()
                .url(baseUrl)
                .post(
                    FormBody.Builder()
                        .add("device_id", deviceId)
                        .add("key", apiKey)
                        .build(),
                )
                .build()
            // execute blocks the calling thread, and any IOException it throws propagates
            // unchanged.
            val response = service.client.newCall(request).execute()
            response.use {
                val body = response.body?.string() ?: ""
                // Parse errors and check failures both become null here, so they surface below as
                // blank credentials.
                val parsed = runCatching {
                    service.gson.fromJson(body, CredentialResponse::class.java).also { ProvisionChecks.check(it) }
                }.getOrNull()
                val username = parsed?.username.orEmpty()
                val password = parsed?.password.orEmpty()
                if (!response.isSuccessful || username.isBlank() || password.isBlank()) {
                    // The message carries at most the first 120 characters of the body.
                    throw IOException("provision failed: HTTP ${response.code} ${body.take(120)}")
                }
                return XtreamCredentials(username, password)
            }
    }
}
