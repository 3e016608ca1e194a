package app.core

import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.Request
import norrarix.ott.data.remote.premiumtv.PremiumSecrets
import norrarix.ott.data.remote.premiumtv.PremiumStreamRepository

class PremiumStreamResolver(
    private val embedUrl: String,
    private val repository: PremiumStreamRepository,
) {
    suspend fun resolve(): Result<String> {
        return try {
            if (!PremiumSecrets.nativeLoaded) {
                return Result.failure(IOException("Premium TV native config unavailable"))
            }

            val watchUrl = PremiumSecrets.getWatchUrl(embedUrl)
            val player6Url = PremiumSecrets.getPlayerPageUrl(embedUrl)
            val userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36"

            val widePlayerRequest = Request.Builder()
                .url(player6Url)
                .header("Referer", watchUrl)
                .header("User-Agent", userAgent)
                .get()
                .build()

            val widePlayerUrl = repository.okHttpClient.newCall(widePlayerRequest).execute().use { response ->
                if (!response.isSuccessful) return@use embedUrl
                val html = response.body?.string().orEmpty()
                val match = PremiumStreamRepository.WIDE_STREAM_NAME_REGEX.find(html)
                match?.groupValues?.get(1) ?: embedUrl
            }

            val player6Request = Request.Builder()
                .url(PremiumSecrets.getWidePlayerUrl(widePlayerUrl))
                .header("Referer", PremiumSecrets.getWideStreamReferer(widePlayerUrl))
                .header("User-Agent", userAgent)
                .get()
                .build()

            repository.okHttpClient.newCall(player6Request).execute().use { response ->
                if (!response.isSuccessful) {
                    return Result.failure(IOException("HTTP ${response.code} من Player 6"))
                }
                val raw = response.body?.string().orEmpty()
                val html = raw.replace("\\/", "/")

                val m3u8Url = PremiumStreamRepository.M3U8_URL_REGEX.find(html)?.value
                    ?: Regex("""source:\s*['"]([^'"]+\.m3u8[^'"]*)['"]""").find(html)?.groupValues?.get(1)
                    ?: Regex("""file:\s*['"]([^'"]+\.m3u8[^'"]*)['"]""").find(html)?.groupValues?.get(1)

                if (m3u8Url.isNullOrBlank()) {
                    Result.failure(IOException("لا يوجد رابط صالح في صفحة Player 6"))
                } else {
                    Result.success(m3u8Url)
                }
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            Result.failure(cause)
        }
    }
}
