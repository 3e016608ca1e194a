/*
 * Finds streams for a title on one website by scraping its HTML pages. loadLinks drives the flow
 * and hands series queries to matchEpisode. For other queries, search builds candidate titles,
 * queries the site through searchSeries and picks the first result whose Arabic-normalized title
 * matches. For query types other than film, findEpisodeId then picks an episode path from that
 * page. extractVideoLinks reads the episode's watch page and wraps up to five player URLs as
 * EngineStream entries. Every request goes through fetchPage, which turns any failure into null,
 * so each step either skips a candidate or returns EmptyResult.
 */
package app.core

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class PrimeArSubProvider(
    private val client: OkHttpClient,
    baseUrl: String,
    private val extractor: TitleFetcher? = null
) : SourceProvider {
    /**
     * Used as the provider tag and, with " Auto" appended, as the label of every stream built in
     * extractVideoLinks.
     */
    override val name = "Prime AR Sub"
    internal val baseUrl = baseUrl.trim().trimEnd(*charArrayOf())

    /**
     * Captures an absolute http(s) URL from a data-src attribute, quoted with either quote style.
     */
    private val dataSrcRegex = Regex("data-src=[\"'](https?://[^\"']+)[\"']", RegexOption.IGNORE_CASE)

    /**
     * Matches only an iframe whose id attribute comes before its src, so a player iframe with src
     * written first is not captured.
     */
    private val iframePlayerRegex = Regex(
        "<iframe[^>]*\\bid=[\"']videoPlayer[\"'][^>]*\\bsrc=[\"'](https?://[^\"']+)[\"']",
        RegexOption.IGNORE_CASE
    )

    /**
     * Group 1 is an absolute href without a fragment; group 2 is the anchor's inner HTML, lazily
     * limited to 600 characters so one match cannot swallow the rest of the page.
     */
    private val anchorLinkRegex = Regex(
        "<a\\b[^>]*\\bhref=[\"'](https?://[^\"'#]+)[\"'][^>]*>([\\s\\S]{0,600}?)</a>",
        RegexOption.IGNORE_CASE
    )

    private val cleanupRegex = Regex("")

    /**
     * Path sections that are site navigation rather than title pages; searchSeries drops links
     * whose first segment is in this set.
     */
    private val skipPathSegments = setOf(
        "", "free", "series", "movies", "sports", "browse", "live", "kids", "register",
        "login", "feed", "comments", "wp-content", "wp-includes", "category", "tag", "page",
        "author"
    )

    /**
     * Films and episodes share one path; loadLinks branches on query.type.
     */
    override suspend fun fetchMovieLinks(params: EpisodeQuery): SourceResult = loadLinks(params)

    override suspend fun fetchEpisodeLinks(params: EpisodeQuery): SourceResult = loadLinks(params)

    suspend fun search(query: EpisodeQuery): String? = withContext(Dispatchers.IO) {
        val searchTerms = collectSearchTerms(query)

        for (term in searchTerms) {
            val results = searchSeries(term)
            if (results.isEmpty()) continue

            val hit = results.firstOrNull { result ->
                matchesTitle(normalizeArabic(result.title), normalizeArabic(term))
            } ?: continue

            val fetchUrl = if (query.type == MediaType.SERIES) {
                if (query.season == 1) hit.url
                else "${hit.url}season-${query.season}/"
            } else hit.url

            if (fetchUrl != hit.url) {
                val seasonHtml = fetchPage(fetchUrl, hit.url) ?: continue
                findEpisodeId(seasonHtml) ?: continue
            }

            return@withContext fetchUrl
        }

        null
    }

    suspend fun loadLinks(query: EpisodeQuery): SourceResult = withContext(Dispatchers.IO) {
        // An episode is found by its number; the season page alone gives its first episode only.
        if (query.type == MediaType.SERIES) return@withContext matchEpisode(query)
        val seriesUrl = search(query) ?: return@withContext EmptyResult

        val episodeUrl = if (query.type == MediaType.FILM) {
            seriesUrl
        } else {
            val seasonHtml = fetchPage(seriesUrl, seriesUrl)
            val episodeId = if (seasonHtml != null) findEpisodeId(seasonHtml) else null

            val foundEpId = episodeId

            if (foundEpId != null) {
                "${seriesUrl.trimEnd('/')}/$foundEpId/"
            } else {
                seriesUrl
            }
        }

        extractVideoLinks(episodeUrl, query)
    }

    /**
     * The linked set drops duplicates while keeping order: extractor titles come first and the
     * query's own title is tried last.
     */
    internal suspend fun collectSearchTerms(query: EpisodeQuery): List<String> {
        val terms = linkedSetOf<String>()
        extractor?.let { extractor ->
            extractor.fetchTitles(query, arrayOf(""))?.forEach { if (it.isNotBlank()) terms.add(it.trim()) }
            extractor.fetchTitles(query, arrayOf(""))?.forEach { if (it.isNotBlank()) terms.add(it.trim()) }
        }
        if (query.title.isNotBlank()) {
            terms.add(query.title.trim())
        }
        return terms.toList()
    }

    /**
     * Returns an empty list when the search page fails or baseUrl has no parsable host.
     */
    internal fun searchSeries(query: String): List<PrimeArSubSearchResult> {
        val encoded = URLEncoder.encode(query, "UTF-8")
        val html = fetchPage(baseUrl + "" + encoded, baseUrl + "/")
            ?: return emptyList()

        val host = runCatching { URI(baseUrl).host.lowercase() }.getOrElse { return emptyList() }
        val results = mutableListOf<PrimeArSubSearchResult>()
        val seen = mutableSetOf<String>()

        for (match in anchorLinkRegex.findAll(html)) {
            val href = match.groupValues[1].trim()

            // A link whose host is missing makes lowercase() throw, which runCatching turns into
            // null, so that link is dropped by the host comparison.
            val linkHost = runCatching { URI(href).host.lowercase() }.getOrNull()
            if (linkHost != host) continue

            val path = runCatching { URI(href).path.trim(*charArrayOf()) }.getOrDefault("")
            if (path.isBlank()) continue

            val firstSeg = path.substringBefore('/').lowercase()
            if (firstSeg in skipPathSegments) continue

            if (path.contains("/watch")) continue

            val normalizedHref = href.trimEnd(*charArrayOf()) + "/"

            // The trailing "/" makes URLs with and without it dedupe to one entry, and lets search
            // append "season-N/" directly.
            if (!seen.add(normalizedHref)) continue

            val rawText = match.groupValues[2]
            val cleanText = cleanupRegex.replace(rawText, " ")
                .replace(extraSpaceRegex, " ").trim()

            // The decoded URL goes into the slug field; matching in search uses only the anchor
            // text.
            val titleFromUrl = runCatching {
                URLDecoder.decode(normalizedHref, "UTF-8")
            }.getOrElse { normalizedHref }

            results.add(PrimeArSubSearchResult(normalizedHref, cleanText, titleFromUrl))
        }

        return results
    }

    /**
     * Player URLs keep page order within the set, with data-src matches ahead of the iframe match,
     * and duplicates are dropped.
     */
    internal suspend fun extractVideoLinks(episodeUrl: String, query: EpisodeQuery): SourceResult {
        val watchUrl = "${episodeUrl.trimEnd(*charArrayOf())}/watch/"
        val html = fetchPage(watchUrl, episodeUrl) ?: return EmptyResult

        val raw = linkedSetOf<String>()
        for (m in dataSrcRegex.findAll(html)) raw.add(m.groupValues[1].trim())
        for (m in iframePlayerRegex.findAll(html)) raw.add(m.groupValues[1].trim())

        if (raw.isEmpty()) return EmptyResult

        // sortedWith is stable, so URLs of equal rank stay in page order before the first five are
        // taken.
        val ordered = raw.sortedWith(compareBy { languageRank(it) }).take(5)

        val links = coroutineScope {
            ordered.map { url ->
                async {
                    val origin = runCatching { URI(watchUrl).let { "${it.scheme}://${it.host}" } }.getOrNull()
                    EngineStream(
                        quality = 0, url = url, format = if (url.contains(".m3u8")) "hls" else "embed",
                        referer = watchUrl, origin = origin, userAgent = null, extraHeaders = mapOf("Referer" to watchUrl),
                        label = "$name Auto", provider = name,
                    )
                }
            }.awaitAll().filterNotNull()
        }

        if (links.isEmpty()) return EmptyResult

        return StreamResult(links)
    }

    /**
     * Lower ranks sort first in extractVideoLinks; vidmoly gets 0 and unrecognized hosts get 10.
     */
    private fun languageRank(url: String): Int {
        val lower = url.lowercase()
        return when {
            lower.contains("vidmoly") -> 0
            lower.contains("") -> 1
            lower.contains("") -> 2
            lower.contains("") -> 3
            lower.contains("vidspeed") -> 4
            lower.contains("") -> 5
            else -> 10
        }
    }

    /**
     * Unifies Arabic letter variants so spellings compare equal: the hamza and madda forms of alef
     * become plain alef, ta marbuta becomes ha, and alef maqsura becomes ya, so "مدرسة" and
     * "مدرسه" match.
     */
    internal fun normalizeArabic(text: String): String {
        return text.lowercase()
            .replace(punctuationRegex, " ")
            .replace('أ', 'ا')
            .replace('إ', 'ا')
            .replace('آ', 'ا')
            .replace('ة', 'ه')
            .replace('ى', 'ي')
            .replace(extraSpaceRegex, " ")
            .trim()
    }

    private val punctuationRegex = Regex("")
    private val extraSpaceRegex = Regex("")

    /**
     * A substring hit is accepted at once. Otherwise every word of two or more letters must
     * appear, except that with three or more words one may be missing: 3 of 4 found passes, while
     * 1 of 2 fails. An empty word list fails.
     */
    internal fun matchesTitle(normalizedResult: String, normalizedQuery: String): Boolean {
        if (normalizedResult.contains(normalizedQuery)) return true

        val words = normalizedQuery.split(*charArrayOf()).filter { it.length >= 2 }
        if (words.isEmpty()) return false

        val matched = words.count { normalizedResult.contains(it) }
        return matched == words.size || (words.size >= 3 && matched >= words.size - 1)
    }

    private val nonWordRegex = Regex("")

    /**
     * Captures the packed payload, the numeric base, the word count and the '|'-separated keyword
     * list of an eval(function(p,a,c,k,e,d)) script.
     */
    internal val evalPackerRegex = Regex(
        "eval\\(function\\(p,a,c,k,e,[dr]\\)\\{[\\s\\S]*?return p\\}\\('((?:\\\\'|[^'])+)',\\s*(\\d+),\\s*(\\d+),\\s*'((?:\\\\'|[^'])+)'\\.split\\('\\|'\\)",
        RegexOption.IGNORE_CASE,
    )

    private val frameRegex = Regex("", RegexOption.IGNORE_CASE)

    internal val episodeNumberVariants = mapOf(
        1 to listOf("", "", "", "", "1", "01"),
        2 to listOf("", "", "", "2", "02"),
        3 to listOf("", "", "3", "03"),
        4 to listOf("", "", "4", "04"),
        5 to listOf("", "", "5", "05"),
        6 to listOf("", "", "6", "06"),
        7 to listOf("", "", "7", "07"),
        8 to listOf("", "", "8", "08"),
        9 to listOf("", "", "9", "09"),
        10 to listOf("", "", "10"),
    )

    /**
     * Escaped slashes are undone first so JSON-embedded URLs match. Each hit takes its first
     * non-empty group, falling back to the whole match, and hits starting with var, const or let,
     * or shorter than two characters, are discarded. Returns null when nothing remains.
     */
    internal fun findEpisodeId(html: String): String? {
        val normalized = html.replace("\\/", "/")
        val matches = frameRegex.findAll(normalized)
            .map { it.groupValues.drop(1).firstOrNull { value -> value.isNotEmpty() } ?: it.groupValues[0] }
            .filterNot { it.startsWith("var") || it.startsWith("const") || it.startsWith("let") || it.length < 2 }
            .distinct()
            .toList()

        if (matches.isEmpty()) return null

        // Prefer the first kind of match, then fall back to the second.
        val preferred = matches.firstOrNull { it.contains("") }
        if (preferred != null) {
            return preferred
        }

        return matches.firstOrNull { it.contains("") }
    }

    /**
     * Sends a browser-like GET with the given Referer and returns the body only on a 2xx response.
     * use closes the response. Any exception, such as a bad URL or a network error, yields null.
     */
    internal fun fetchPage(url: String, referer: String): String? {
        return try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                .header("Referer", referer)
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .header("Accept-Language", "")
                .build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            e.message
            null
        }
    }

    /**
     * url ends with "/", title is the cleaned anchor text and slug is the URL-decoded href.
     */
    internal data class PrimeArSubSearchResult(
        val url: String,
        val title: String,
        val slug: String,
    )
}
