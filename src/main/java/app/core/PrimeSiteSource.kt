package app.core

import java.net.URI
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup

/**
 * "Prime S": a film site whose pages live under a per-visit path token (the folder of its
 * favicon), with the player hosted on a sharecloudy-style embed. The flow is in
 * [StreamSourceFetcher].
 */
class PrimeSiteSource(
    internal val client: OkHttpClient,
    baseUrl: String,
    internal val titleMatcher: TitleFetcher?,
) : SourceProvider {

    override val name: String get() = "Prime S"
    internal val baseUrl = baseUrl.trim().trimEnd('/')

    /** One search hit: the film's title, its year when shown, and its page. */
    data class SearchEntry(val title: String, val year: Int?, val href: String)

    @Volatile private var siteContext: String? = null

    override suspend fun fetchMovieLinks(params: EpisodeQuery): SourceResult =
        withContext(Dispatchers.IO) { StreamSourceFetcher(this@PrimeSiteSource, params).fetch() }

    /** The site lists films only. */
    override suspend fun fetchEpisodeLinks(params: EpisodeQuery): SourceResult = EmptyResult

    private fun get(url: String, referer: String?): String? = try {
        val request = Request.Builder().url(url)
            .header("User-Agent", USER_AGENT)
            .apply { if (referer != null) header("Referer", referer) }
            .build()
        client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) {
        null
    }

    /**
     * The site context: the folder of the home page's favicon under the site, e.g.
     * "/a1b2c3/favicon.ico" gives "a1b2c3". Kept until [refresh] asks for a new one.
     */
    fun fetchFavicon(refresh: Boolean): String? {
        if (!refresh) siteContext?.let { return it }
        val html = get("$baseUrl/", null) ?: return null
        val href = Jsoup.parse(html, "$baseUrl/")
            .select("link[rel~=(?i)icon][href]").firstOrNull()?.absUrl("href") ?: return null
        val path = runCatching { URI(href).path }.getOrNull() ?: return null
        val sitePath = runCatching { URI(baseUrl).path }.getOrNull().orEmpty().trimEnd('/')
        val token = path.removePrefix(sitePath).trim('/').takeIf { it.contains('/') }
            ?.substringBefore('/')?.takeIf { it.isNotBlank() }
            ?: return null
        siteContext = token
        return token
    }

    /** Search results for [query], or null when the site refuses the request (stale context). */
    fun searchFilms(context: String, query: String): List<SearchEntry>? {
        val url = "$baseUrl/$context/search?q=${URLEncoder.encode(query, "UTF-8")}"
        val html = get(url, "$baseUrl/$context/home/yadlov") ?: return null
        return Jsoup.parse(html, url).select("a.film[href], .film a[href]").mapNotNull { a ->
            val title = a.attr("title").ifBlank { a.select(".title").text() }.ifBlank { a.text() }.trim()
            val year = a.select(".year").text().trim().toIntOrNull()
                ?: YEAR_REGEX.find(a.text())?.value?.toIntOrNull()
            val href = a.attr("href").trim()
            if (title.isBlank() || href.isBlank()) null else SearchEntry(title, year, href)
        }
    }

    /**
     * The entry whose normalised title equals one of [normalizedAliases]; with a known [year], an
     * entry of that year wins, and entries with another year are skipped.
     */
    fun matchBestTitle(entries: List<SearchEntry>, normalizedAliases: List<String>, year: Int?): SearchEntry? {
        val matching = entries.filter { TextNormalizer.normalize(it.title) in normalizedAliases }
        if (year == null) return matching.firstOrNull()
        return matching.firstOrNull { it.year == year } ?: matching.firstOrNull { it.year == null }
    }

    /** The player embed of a film page: the first iframe (or data-src) on a sharecloudy host. */
    fun findShareCloudLink(pageUrl: String, referer: String): String? {
        val html = get(pageUrl, referer) ?: return null
        val doc = Jsoup.parse(html, pageUrl)
        val candidates = doc.select("iframe[src], [data-src]").map {
            if (it.hasAttr("src")) it.absUrl("src") else it.absUrl("data-src")
        }.filter { it.isNotBlank() }
        return candidates.firstOrNull { it.contains("sharecloud", ignoreCase = true) } ?: candidates.firstOrNull()
    }

    /** (url, quality label) of every source the embed's player setup lists. */
    fun findStreamUrls(embedUrl: String): List<Pair<String, String>> {
        val html = get(embedUrl, "$baseUrl/") ?: return emptyList()
        val page = html.replace("\\/", "/")
        return SOURCE_REGEX.findAll(page).map { m ->
            val url = runCatching { URI(embedUrl).resolve(m.groupValues[1]).toString() }.getOrDefault(m.groupValues[1])
            url to m.groupValues[2].trim()
        }.distinctBy { it.first }.toList()
    }

    /** True when a HEAD request with these headers succeeds. */
    fun isUrlReachable(url: String, referer: String, origin: String): Boolean = try {
        val request = Request.Builder().url(url).head()
            .header("User-Agent", USER_AGENT)
            .header("Referer", referer)
            .header("Origin", origin)
            .build()
        client.newCall(request).execute().use { it.isSuccessful }
    } catch (e: Exception) {
        false
    }

    companion object {
        private const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
        private val YEAR_REGEX = Regex("\\b(19|20)\\d{2}\\b")
        /** A player source entry: {file: "...", label: "..."}. */
        private val SOURCE_REGEX =
            Regex("\\{\\s*[\"']?file[\"']?\\s*:\\s*[\"']([^\"']+)[\"']\\s*,\\s*[\"']?label[\"']?\\s*:\\s*[\"']([^\"']*)[\"']")
        /** "1080p" or "720P" gives the height. */
        val resolutionPattern = Regex("(\\d{3,4})\\s*[pP]")
    }
}
