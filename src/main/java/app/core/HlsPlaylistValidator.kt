package app.core

import norrarix.ott.data.remote.premiumtv.PremiumStreamRepository
import java.util.concurrent.CancellationException
import okhttp3.Request

/**
 * Fetches a stream URL's playlist with a browser User-Agent plus the resolved
 * headers and confirms it is HLS (`#EXTM3U`).
 *
 * Returns false on any unsuccessful response, missing `#EXTM3U`, or
 * error.
 */
class HlsPlaylistValidator(
    private val repository: PremiumStreamRepository,
    private val url: String,
    private val headers: PremiumProvider,
) {
    fun run(): Boolean {
        return try {
            val resolved = PremiumStreamResult(url, headers)

            val request = Request.Builder().apply {
                url(url)
                header(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36"
                )
                // Resolved headers are added after the User-Agent, in map iteration order.
                resolved.headers.entries.forEach { header(it.key, it.value) }
            }.build()
            // use closes the response. The whole body is read into memory before checking for the
            // marker.
            repository.okHttpClient.newCall(request).execute().use { response ->
                response.isSuccessful &&
                    response.body?.string().orEmpty().contains("#EXTM3U")
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation stops the caller instead of being reported as an
            // invalid playlist.
            throw e
        } catch (e: Exception) {
            false
        }
    }
}
