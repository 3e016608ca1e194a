/*
 * Resolves a stream URL for a channel by trying three sources in order and returning the first
 * usable one, tagged with its provider. Each source asks PremiumSecrets for a URL and turns a
 * blank answer into a failed Result, and getStreamUrl moves on to the next source.
 */
package norrarix.ott.data.remote.premiumtv

import app.core.PremiumProvider
import app.core.PremiumStreamResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class PremiumStreamRepository {
    internal val okHttpClient = OkHttpClient.Builder().apply {
            connectTimeout(30L, TimeUnit.SECONDS)
            readTimeout(30L, TimeUnit.SECONDS)
        }.build()

    companion object {
        private const val TAG = "PremiumStreamRepo"
        private const val DESKTOP_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36"
        internal val ATOB_REGEX = Regex("window\\.atob\\('([^']+)'\\)")
        internal val M3U8_URL_REGEX = Regex("https?://[^\\s'\"]+\\.m3u8[^\\s'\"]*")
        // The host is escaped so its dots match literally. The stream name is captured up to the
        // first quote or ampersand.
        internal val WIDE_STREAM_NAME_REGEX = Regex("${Regex.escape(PremiumSecrets.daddyHost)}/daddy\\.php\\?stream=([^\"'&]+)")
    }

    private suspend fun fetchDaddyLiveUrl(
        channelId: String,
        useDynamicExtraction: Boolean = true,
        targetEndpoint: String = "daddy2.php"
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // error throws IllegalStateException, which runCatching captures, so a blank URL
            // reaches the caller as Result.failure rather than as a thrown exception.
            PremiumSecrets.getDaddyPageUrl(targetEndpoint, channelId).ifBlank { error("No page URL for $channelId") }
        }
    }

    private suspend fun fetchPlayer6Url(channelId: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            PremiumSecrets.getWidePlayerUrl(channelId).ifBlank { error("No player URL for $channelId") }
        }
    }

    /**
     * Any non-blank string counts as alive, whatever the provider.
     */
    private suspend fun isLinkAlive(url: String, provider: PremiumProvider): Boolean = withContext(Dispatchers.IO) {
        url.isNotBlank()
    }

    // Tries daddy2.php, then daddy5.php, and falls back to the wide player.
    suspend fun getStreamUrl(channelId: String): Result<PremiumStreamResult> {
        val daddyLiveResult = fetchDaddyLiveUrl(channelId)
        if (daddyLiveResult.isSuccess) {
            val url = daddyLiveResult.getOrThrow()
            val isValid = isLinkAlive(url, PremiumProvider.DADDY_LIVE)
            if (isValid) return Result.success(PremiumStreamResult(url, PremiumProvider.DADDY_LIVE))
        }

        // Reached only when the daddy2.php lookup failed or its URL did not pass isLinkAlive.
        val daddyLiveResultDaddy5 = fetchDaddyLiveUrl(channelId, useDynamicExtraction = false, targetEndpoint = "daddy5.php")
        if (daddyLiveResultDaddy5.isSuccess) {
            val url = daddyLiveResultDaddy5.getOrThrow()
            if (isLinkAlive(url, PremiumProvider.DADDY_LIVE)) return Result.success(PremiumStreamResult(url, PremiumProvider.DADDY_LIVE))
        }

        val player6Result = fetchPlayer6Url(channelId)
        // This result skips the isLinkAlive check used for the two earlier attempts.
        if (player6Result.isSuccess) return Result.success(PremiumStreamResult(player6Result.getOrThrow(), PremiumProvider.WIDE_IPTV))

        // Reached only when fetchPlayer6Url failed, so exceptionOrNull is non-null. Only this last
        // error is returned, and the earlier failures are dropped.
        return Result.failure(player6Result.exceptionOrNull()!!)
    }
}
