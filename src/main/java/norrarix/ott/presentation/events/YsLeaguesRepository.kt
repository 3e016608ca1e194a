/*
 * Downloads an HTML ranking page from the configured origin and turns its league anchors into
 * League objects. getLeagues builds its address from the LEAGUES_URL getter. It sends the request
 * through a lazily built shared OkHttp client whose interceptor sets request headers. It then
 * parses the body with Jsoup on the IO dispatcher. A failed status, a missing body or any thrown
 * exception gives an empty list rather than an error.
 */
package norrarix.ott.presentation.events

import app.core.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import java.util.concurrent.TimeUnit
import norrarix.ott.data.remote.api.TmdbLanguage

// ─────────────────────────────────────────────────────────────────────────────
//  YsLeaguesRepository
//
//  Fetches the rank page and parses the league list:
//
//    <a class="champion-item" title="..." rank="ar/rank/50/EPL" stand="1">
//      <div class="img"><img src="..."/></div>
//    </a>
//
//  Language is read from TmdbLanguage.locale.
// ─────────────────────────────────────────────────────────────────────────────

object YsLeaguesRepository {

    private const val TAG = "YsLeaguesRepo"

    /**
     * Recomputed on every access, so locale or origin changes apply to the next request.
     */
    private val LEAGUES_URL: String
        get() {
            val lang = if (TmdbLanguage.locale.startsWith("")) "ar" else "en"
            val trimmedBaseUrl = AppConfig.ysscoresOrigin
            return "${trimmedBaseUrl}/$lang/rank"
        }

    /**
     * Built once on first use and shared by all calls; the interceptor rewrites the headers of
     * every request it sends.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder().run {
                        header("User-Agent", "")
                        header("Accept", "text/html,application/xhtml+xml,*/*;q=0.8")
                        header("Accept-Language", "")
                        build()
                    }
                )
            }
            .build()
    }

    // ── Parse ────────────────────────────────────────────────────────────────

    suspend fun getLeagues(): List<League> = withContext(Dispatchers.IO) {
        try {
            LEAGUES_URL
            val request = Request.Builder()
                .url(LEAGUES_URL)

                .get()
                .build()

            // This is a blocking call; the surrounding withContext keeps it off the caller's
            // thread.
            val response = client.newCall(request).execute()
            // use closes the response on every exit path, including the early empty returns.
            response.use { rawResponse ->
            if (!rawResponse.isSuccessful) { LEAGUES_URL
            return@use emptyList()
                }

            val html = rawResponse.body?.string() ?: return@use emptyList()
            // Passing the page URL as base lets abs:src turn relative image paths into full URLs.
            val doc = Jsoup.parse(html, LEAGUES_URL)

            // Only anchors whose stand attribute equals 1 become leagues.
            doc.select("a.champion-item[stand=1]").mapNotNull { element ->
                val title = element.attr("title").trim()
                val rank = element.attr("rank").trim()

                // Image is inside <div class="img"><img src="..."/></div>
                val image = element.selectFirst("div.img img")?.attr("abs:src") ?: ""

                if (title.isBlank() || rank.isBlank()) return@mapNotNull null

                // ID parsed from rank path: "ar/rank/50/EPL" → second-to-last segment
                val segments = rank.trimEnd(*charArrayOf()).split("/")
                // Example: "ar/rank/50/EPL" splits into four segments, and index 2 gives 50. A
                // non-numeric segment falls back to its hashCode, and a rank with a single segment
                // is dropped.
                val id = segments.getOrNull(segments.size - 2)?.toLongOrNull()?.toInt()
                    ?: segments.getOrNull(segments.size - 2)?.hashCode()
                    ?: return@mapNotNull null

                League(
                    id    = id,
                    name  = title,
                    logoUrl = image,
                    slug  = rank
                )
            }.also { "Parsed ${it.size} leagues" }
            }
        } catch (e: Exception) {
            e.message
            emptyList()
        }
    }
}
