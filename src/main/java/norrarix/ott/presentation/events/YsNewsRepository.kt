/*
 * Fetches news listings and single articles over HTTP on the IO dispatcher and maps them into
 * NewsItem, NewsPage and NewsArticle values. getNews scrapes the first listing page as HTML with
 * Jsoup and reads a page token from it. getMoreNews sends that token to a second endpoint under
 * the same base URL and parses the JSON reply with Gson, getting the next token back. All three
 * methods share one lazily built OkHttpClient. Caught network, status and parse errors turn into
 * an empty page or null, so callers see them the same as an empty result.
 */
package norrarix.ott.presentation.events

import androidx.compose.runtime.internal.StabilityInferred
import app.core.AppConfig
import org.jsoup.Jsoup
import app.core.CoroutineLauncher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.core.SpacerHelper
import app.core.StringUtils
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers

@StabilityInferred(parameters = 0)
object YsNewsRepository {

    private const val TAG = "YsNewsRepo"

    /**
     * Built on the first request and then reused by every call.
     */
    private val client: OkHttpClient by lazy { createClient() }

    private fun baseUrl(apiLang: String): String =
        "${AppConfig.ysscoresOrigin}/$apiLang"

    suspend fun getNews(apiLang: String): NewsPage = CoroutineLauncher.runOn(Dispatchers.IO) {
        val url = SpacerHelper.join(baseUrl(apiLang), "/news")
        val respOpt: Response? = try {
            client.newCall(Request.Builder().apply { url(url); get() }.build()).execute()
        } catch (e: Exception) { e.message; null }
        // A failed call yields no items and a null token, so paging stops.
        val resp = respOpt ?: return@runOn NewsPage(emptyList(), null)

        try {
            // use closes the response even when the status is not successful, and a non-2xx status
            // falls through to the empty page.
            val html = resp.use { if (it.isSuccessful) it.body?.string() else null }
                ?: return@runOn NewsPage(emptyList(), null)
            // Passing url as the base URI lets the "abs:" attributes below resolve relative links;
            // without a base they come back as empty strings.
            val doc = Jsoup.parse(html, url)
            val raw = doc.select("a.news-item")
            val items = raw.mapNotNull { item ->
                val href = item.attr("abs:href")
                val title = item.selectFirst(".news-title")?.text()?.trim() ?: ""
                // Anchors missing either a link or a title are dropped instead of producing
                // half-filled items.
                if (href.isBlank() || title.isBlank()) return@mapNotNull null
                // For example, ".../news/match-report/" gives the id "match-report", and
                // distinctBy below keeps only the first item with each id. If the link has no
                // "/news/", substringAfter returns the whole link.
                NewsItem(
                    // the part of the link after "/news/" serves as the id
                    id          = href.trimEnd(*charArrayOf()).substringAfter("/news/").removeSuffix("/"),
                    title       = title,
                    image       = item.selectFirst("img")?.attr("abs:src") ?: "",
                    date        = item.selectFirst(".news-date span")?.text()?.trim() ?: "",
                    desc        = item.selectFirst(".big-news-lead, .news-item-excerpt span")
                        ?.text()?.trim() ?: "",
                    detailUrl   = href
                )
            }.distinctBy { it.id }
            val pageEl = doc.selectFirst("#news_list_more")
            // The token comes from the "page" attribute of the load-more element; a missing or
            // blank value becomes null, meaning there is no further page.
            val nextPage = pageEl?.attr("page")?.takeIf { it.isNotBlank() }
            NewsPage(items, nextPage)
        } catch (e: Exception) {
            e.message; NewsPage(emptyList(), null)
        }
    }

    suspend fun getMoreNews(apiLang: String, page: String): NewsPage =
        CoroutineLauncher.runOn(Dispatchers.IO) {
        val url = StringUtils.concatThree(baseUrl(apiLang), "/get_news_more?page=", page)
        val respOpt: Response? = try {
            client.newCall(Request.Builder().apply {
                url(url)
                header("Accept", "application/json")
                header("X-Requested-With", "XMLHttpRequest")
                get()
            }.build()).execute()
        } catch (e: Exception) { e.message; null }
        val resp = respOpt ?: return@runOn NewsPage(emptyList(), null)

        try {
            val json = resp.use { if (it.isSuccessful) it.body?.string() else null }
            // An unsuccessful status gives a null body here, and a null or blank body gives the
            // empty page.
            if (json.isNullOrBlank()) return@runOn NewsPage(emptyList(), null)
            val envelope = gson.fromJson(json, NewsMoreEnvelope::class.java)
            // Unlike getNews, items are not filtered for blank fields or deduplicated, and the
            // numeric id is turned into text with toString.
            val items = envelope.items.map { api ->
                NewsItem(
                    id        = api.id.toString(),
                    title     = api.title,
                    image     = api.image,
                    date      = api.createdAt?.date?.removeSuffix(" ") ?: "",
                    desc      = api.newsDesc,
                    detailUrl = api.link
                )
            }
            NewsPage(items, envelope.page?.takeIf { it.isNotBlank() })
        } catch (e: Exception) { e.message; NewsPage(emptyList(), null) }
    }

    suspend fun getArticle(url: String): NewsArticle? = CoroutineLauncher.runOn(Dispatchers.IO) {
        // A blank URL returns null without making any request.
        if (url.isBlank()) return@runOn null
        val respOpt: Response? = try {
            client.newCall(Request.Builder().apply { url(url); get() }.build()).execute()
        } catch (e: Exception) { e.message; null }
        val resp = respOpt ?: return@runOn null

        try {
            val html = resp.use { if (it.isSuccessful) it.body?.string() else null }
                ?: return@runOn null
            val doc = Jsoup.parse(html, url)
            val title = doc.selectFirst(".news-page__title")?.text()?.trim() ?: ""
            val image = doc.selectFirst(".news-page__hero-img")?.attr("abs:src") ?: ""
            val date  = doc.selectFirst(".news-page__chip--date span")?.text()?.trim() ?: ""
            val paras = doc.select(".news-page__article p").map { it.text().trim() }
                .filter { it.isNotBlank() }
            // An article is returned if it has either a title or at least one non-blank paragraph;
            // image and date may be empty.
            if (title.isBlank() && paras.isEmpty()) null
            else NewsArticle(title, image, date, paras)
        } catch (e: Exception) { e.message; null }
    }

    private fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder().apply {
            // A connect or read timeout throws from execute, which the callers catch and turn into
            // an empty page or null.
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(20,    TimeUnit.SECONDS)
            // The interceptor rewrites every request this client sends, and header() replaces any
            // header of the same name that the request builder already set.
            addInterceptor { chain ->
                val realChain = chain
                realChain.proceed(realChain.request().newBuilder().apply {
                    header("User-Agent", "")
                    header("Accept", "text/html,application/xhtml+xml,*/*;q=0.8")
                    header("Accept-Language", "")
                }.build())
            }
        }
        return builder.build()
    }

    private val gson = Gson()

}
