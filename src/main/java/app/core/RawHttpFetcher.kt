/*
 * Makes a blocking GET to url and returns the body as text. It returns null when the response is
 * not successful or when any exception is thrown. Because execute is synchronous, this must run
 * off the main thread.
 */
package app.core

import java.util.concurrent.TimeUnit
import norrarix.ott.presentation.player.PlayerViewModel
import okhttp3.Request

class RawHttpFetcher(
    private val viewModel: PlayerViewModel,
    private val url: String,
    private val headers: Map<String, String>
) {
    fun fetch(): String? {
        return try {
            val baseClient = viewModel.globalOkHttpClient
            // newBuilder makes a derived client with its own 15 s connect and 20 s read timeouts,
            // leaving the shared global client unchanged.
            val client = baseClient.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()

            val reqBuilder = Request.Builder().url(url)
            headers.forEach { (k, v) ->
                if (k.lowercase() !in listOf("origin", "x-media-access-token", "accept-encoding", "x-requested-with")) {
                    reqBuilder.addHeader(k, v)
                }
            }
            val response = client.newCall(reqBuilder.build()).execute()
            // use closes the response, even when the body is not read.
            response.use { if (it.isSuccessful) it.body?.string() else null }
        } catch (e: Exception) {
            null
        }
    }
}
