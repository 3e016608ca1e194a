package app.core

import android.util.Base64
import java.io.IOException
import java.util.concurrent.CancellationException
import norrarix.ott.data.remote.premiumtv.PremiumSecrets
import norrarix.ott.data.remote.premiumtv.PremiumStreamRepository
import okhttp3.Request

class ResolvePremiumStreamLambda(
    private val configKey: String,
    private val playerUrl: String,
    private val fetchPageFirst: Boolean,
    private val repository: PremiumStreamRepository
) {
    suspend fun resolve(): Result<String> {
        return try {
            if (!PremiumSecrets.nativeLoaded) {
                Result.failure(IOException("Premium TV native config unavailable"))
            } else {
                val watchUrl = PremiumSecrets.getWatchUrl(configKey)
                val streamPageUrl = PremiumSecrets.getStreamPageUrl(configKey)
                var currentPlayerUrl = playerUrl

                // Look up the current player page name on the stream page; otherwise keep the given one.
                if (fetchPageFirst) {
                    val pageRequest = Request.Builder().apply {
                        url(streamPageUrl)
                        header("Referer", watchUrl)
                        header(
                            "User-Agent",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36"
                        )
                        get()
                    }.build()

                    repository.okHttpClient.newCall(pageRequest).execute().use { pageResponse ->
                        val body = if (pageResponse.isSuccessful) pageResponse.body?.string().orEmpty() else ""
                        val dynamicUrl = Regex("daddy\\d+\\.php").find(body)?.value
                        if (dynamicUrl != null) {
                            currentPlayerUrl = dynamicUrl
                        }
                    }
                }

                val playerPageUrl = PremiumSecrets.getDaddyPageUrl(currentPlayerUrl, configKey)
                val fetchPlayerRequest = Request.Builder().apply {
                    url(playerPageUrl)
                    header("Referer", streamPageUrl)
                    header(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36"
                    )
                    get()
                }.build()

                repository.okHttpClient.newCall(fetchPlayerRequest).execute().use { playerResponse ->
                    if (!playerResponse.isSuccessful) {
                        return Result.failure(IOException("HTTP ${playerResponse.code} \u0645\u0646 $currentPlayerUrl"))
                    }

                    val html = playerResponse.body?.string()
                        ?: return Result.failure(IOException("\u0627\u0633\u062a\u062c\u0627\u0628\u0629 \u0641\u0627\u0631\u063a\u0629 \u0645\u0646 $currentPlayerUrl"))

                    // The player page carries the stream address base64-encoded in a window.atob call.
                    val atobMatch = PremiumStreamRepository.ATOB_REGEX.find(html)
                        ?: return Result.failure(IOException("\u0644\u0627 \u064a\u0648\u062c\u062f window.atob \u0641\u064a $currentPlayerUrl"))

                    val decoded = String(Base64.decode(atobMatch.groupValues[1], Base64.DEFAULT), Charsets.UTF_8).trim()
                    val streamUrl = PremiumStreamRepository.M3U8_URL_REGEX.find(decoded)?.value ?: decoded

                    if (streamUrl.isBlank()) {
                        return Result.failure(IOException("\u0631\u0627\u0628\u0637 \u0628\u062b \u063a\u064a\u0631 \u0635\u0627\u0644\u062d \u0645\u0646 $currentPlayerUrl"))
                    }

                    Result.success(streamUrl)
                }
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Result.failure(error)
        }
    }
}
