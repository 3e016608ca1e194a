/*
 * Finds French-dubbed streams for a film or an episode by scraping the site at baseUrl. A search
 * request picks one result by type, season, year and normalized title. That result's numeric id
 * leads either to a film players JSON or to one of several episode data files. Each player URL on
 * a supported host is fetched, a direct .m3u8 or .mp4 link is pulled from its page, and HLS
 * playlists are expanded into one stream per variant, sorted by height. All network calls are
 * blocking OkHttp calls run on Dispatchers.IO, and most failures after the search become empty
 * lists instead of exceptions.
 */
package app.core

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URI
import kotlin.math.abs
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class FrenchDubProvider(
    private val context: Context,
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val zhamCrawlerEnabled: Boolean,
    private val settings: TitleFetcher
) : SourceProvider {

    override val name = "French Dub"

    /**
     * Detaches the view from its parent, then blanks and destroys it; a null view is ignored, and
     * any exception during teardown is swallowed.
     */
    internal fun destroyWebView(view: WebView?) {
        if (view == null) return
        try {
            (view.parent as? ViewGroup)?.removeView(view)
            view.loadUrl("about:blank")
            view.stopLoading()
            view.clearHistory()
            view.removeAllViews()
            view.destroy()
        } catch (e: Exception) {
            // Teardown is best effort.
        }
    }

    override suspend fun fetchMovieLinks(query: EpisodeQuery): SourceResult {
        // A null season makes loadStreams use the film players endpoint, so the episode argument 1
        // is not used for films.
        val streams = withContext(Dispatchers.IO) { loadStreams(query, null, 1) }
        return if (streams.isEmpty()) EmptyResult else StreamResult(streams)
    }

    override suspend fun fetchEpisodeLinks(query: EpisodeQuery): SourceResult {
        // A missing season or episode defaults to 1, so a series query without numbers asks for
        // season 1, episode 1.
        val season = query.season ?: 1
        val episode = query.episode ?: 1
        val streams = withContext(Dispatchers.IO) { loadStreams(query, season, episode) }
        return if (streams.isEmpty()) EmptyResult else StreamResult(streams)
    }

    private fun loadStreams(query: EpisodeQuery, season: Int?, episode: Int): List<EngineStream> {
        // The titles set holds only the normalized query title, so the exact match compares
        // against that single key; a null season means a film search.
        val match = findBestMatch(query.title, setOf(normalizeTitle(query.title)), season, query.year) ?: return emptyList()
        val sources = if (season == null) {
            fetchFilmPlayers(match.newsId, match.url)
        } else {
            fetchEpisodeSources(match.newsId, episode, match.url)
        }
        // Only entries whose host key is in SUPPORTED_HOSTS are scraped, and the streams from each
        // one are concatenated in source order.
        return sources.filter { it.host in SUPPORTED_HOSTS }.flatMap { extractStreams(it) }
    }

    private fun extractStreams(source: SourceEntry): List<EngineStream> {
        return try {
            val html = client.newCall(
                Request.Builder().url(source.url)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36")
                    .header("Referer", "$baseUrl/")
                    .build()
            ).execute().use { response ->
                response.body?.string() ?: ""
            }
            // The player script may be packed, so retry on the decoded form.
            val match = VIDEO_URL_REGEX.find(html) ?: VIDEO_URL_REGEX.find(ScriptDecoder.decode(html))
            // Group 1 is the quoted http(s) URL after a file: or src: key; a page with no match,
            // even after decoding, yields no streams.
            val videoUrl = match?.groupValues?.get(1) ?: return emptyList()
            val origin = runCatching {
                URI(source.url).let { uri -> uri.scheme + "://" + uri.host }
            }.getOrDefault(baseUrl)
            val headers = mapOf(
                "Referer" to source.url,
                "Origin" to origin,
                "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36"
            )
            // The query string is cut off before the extension check, so a URL ending
            // ".m3u8?token=x" is treated as HLS; anything else becomes a single mp4 stream.
            if (videoUrl.substringBefore("?").endsWith(".m3u8")) parseHlsPlaylist(videoUrl, headers) else listOf(buildSource(videoUrl, headers))
        } catch (e: Throwable) {
            emptyList()
        }
    }

    /**
     * Asks film_api.php for the content id, with the search result page as Referer; a non-2xx
     * status, a body that isn't JSON (an empty body makes JSONObject throw), or a missing
     * "players" object gives an empty list.
     */
    private fun fetchFilmPlayers(contentId: String, referer: String): List<SourceEntry> {
        val request = Request.Builder()
        request.url("$baseUrl/engine/ajax/film_api.php?id=$contentId")
        request.get()
        request.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36")
        request.header("Accept", "application/json, */*;q=0.8")
        request.header("Referer", referer)
        val okRequest = request.build()
        return try {
            client.newCall(okRequest).execute().use { response ->
                if (!response.isSuccessful) {
                    emptyList()
                } else {
                    val players = JSONObject(response.body?.string() ?: "").optJSONObject("players")
                    if (players == null) emptyList() else parsePlayers(players)
                }
            }
        } catch (e: Throwable) {
            emptyList()
        }
    }

    private fun fetchEpisodeSources(contentId: String, episode: Int, referer: String): List<SourceEntry> {
        // The three endpoints are tried in order; a failed request, a non-2xx status or an
        // unparseable body moves on to the next one.
        val urls = listOf(
            "$baseUrl/static/series/${contentId}.js",
            "$baseUrl/data/eps_$contentId.txt",
            "$baseUrl/ep-data.php?id=$contentId&format=js"
        )
        for (url in urls) {
            val json = try {
                client.newCall(Request.Builder().url(url).get()
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36")
                    .header("Accept", "application/json, text/javascript, */*;q=0.8")
                    .header("Referer", referer).build()).execute().use { response ->
                    if (!response.isSuccessful) null else JSONObject(response.body?.string() ?: "")
                }
            } catch (e: Throwable) {
                null
            } ?: continue

            // Languages are checked in the order vf, vostfr, vo, and the episode is looked up by
            // its number as a string key, so episode 3 reads json["vf"]["3"] first.
            for (lang in listOf("vf", "vostfr", "vo")) {
                val episodes = json.optJSONObject(lang)
                val episodeJson = episodes?.optJSONObject(episode.toString()) ?: continue
                // This host list omits dood and filmoon, which only parsePlayers reads; a host
                // whose value is blank or not URL-like is skipped.
                val sources = (listOf("premium", "vidzy", "uqload", "voe", "netu")
                    .mapNotNull { host ->
                        val url = episodeJson.optString(host, "").trim()
                        if (url.isNotEmpty() && isUrl(url)) SourceEntry(host, normalizeUrl(url)) else null
                    })
                // Returns at the first language that has at least one source, so sources from
                // later languages or endpoints are never combined.
                if (sources.isNotEmpty()) return sources
            }
        }
        return emptyList()
    }

    private fun parsePlayers(players: JSONObject): ArrayList<SourceEntry> {
        // The order of this list sets the order of the returned sources.
        val hosts = listOf("premium", "vidzy", "uqload", "voe", "dood", "filmoon", "netu")
        val sources = ArrayList<SourceEntry>()
        for (host in hosts) {
            // A player is either a plain URL or an object with a "default" URL.
            val value = when (val entry = players.opt(host)) {
                is JSONObject -> entry.optString("default")
                is String -> entry
                else -> ""
            }
            val url = value.trim()
            if (url.isNotEmpty() && isUrl(url)) {
                sources.add(SourceEntry(host, normalizeUrl(url)))
            }
        }
        return sources
    }

    private fun normalizeUrl(url: String): String {
        val normalized = url.replace("\\/", "/").trim()
        return when {
            normalized.startsWith("//") -> "https:" + normalized
            normalized.startsWith("/") -> baseUrl + normalized
            else -> normalized
        }
    }

    /**
     * Accepts the three forms normalizeUrl can complete: anything starting with "http" (which
     * includes "https"), a protocol-relative "//" and a root-relative "/".
     */
    private fun isUrl(url: String) = url.startsWith("http") || url.startsWith("//") || url.startsWith("/")

    /**
     * The replacements run in sequence, so a double-escaped "&amp;lt;" first becomes "&lt;" and
     * then "<".
     */
    private fun String.unescapeHtml(): String =
        replace("&amp;", "&")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&apos;", "'")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("\\'", "'")

    /**
     * Posts the query to search.php as a form with an X-Requested-With header and scans the
     * returned HTML for search items. A blank query returns null without a request, and exceptions
     * from execute are not caught here.
     */
    private fun findBestMatch(query: String, titles: Set<String>, season: Int?, year: Int?): SearchResult? {
        val trimmedQuery = query.trim()
        if (trimmedQuery.isEmpty()) return null
        val formBuilder = FormBody.Builder()
        formBuilder.add("query", trimmedQuery)
        formBuilder.add("page", "1")
        val body = formBuilder.build()
        val request = Request.Builder()
        request.url("$baseUrl/engine/ajax/search.php")
        request.post(body)
        request.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36")
        request.header("Accept", "text/html, */*;q=0.8")
        request.header("X-Requested-With", "XMLHttpRequest")
        request.header("Referer", "$baseUrl/")
        val okRequest = request.build()

        // At most two attempts are made, and a non-success status returns null at once. A
        // verification page on the first attempt sleeps 2 s and retries; a second one ends the
        // loop, so null is returned.
        repeat(2) { attempt ->
            val (html, success) = client.newCall(okRequest).execute().use { response ->
                val responseBody = response.body?.string() ?: ""
                responseBody to response.isSuccessful
            }
            if (!success) return null
            // A verification page means the request was challenged; wait once and retry.
            if (html.contains("<title>Verification")) {
                // Thread.sleep blocks the IO thread for the whole wait.
                if (attempt == 0) Thread.sleep(2000)
                return@repeat
            }

            // firstId keeps the first exact title match. fallback keeps the first film with the
            // same year whose cleaned title ends with the query key, or the reverse. An exact
            // match always wins over the fallback.
            var firstId: SearchResult? = null
            var fallback: SearchResult? = null
            for (item in SEARCH_ITEM_REGEX.findAll(html)) {
                val url = item.groupValues[1].unescapeHtml().trim()
                val title = item.groupValues[2].unescapeHtml()
                    .replace(Regex("<[^>]+>"), "")
                    .replace(Regex("\\s+"), " ")
                    .trim()
                val resolvedUrl = url.trim().ifEmpty { null }?.let { href ->
                    when {
                        href.startsWith("http://") || href.startsWith("https://") -> href
                        href.startsWith("//") -> "https:$href"
                        href.startsWith("/") -> baseUrl + href
                        else -> "$baseUrl/${href.removePrefix("./")}"
                    }
                } ?: continue
                // The content id is a run of four or more digits between a slash and a hyphen in
                // the path, so "/films/12345-title" gives 12345; items without one are skipped.
                val contentId = Regex("/(\\d{4,})-").find(URI(resolvedUrl).path ?: "")?.groupValues?.get(1) ?: continue
                // Titles containing saison, season, series, série or a word starting with episod
                // are typed SERIES; all others are FILM.
                val type = if (Regex("(?i)\\b(saison|season|series|s\u00e9rie|episod\\w*)\\b").containsMatchIn(title)) app.core.MediaType.SERIES else app.core.MediaType.FILM
                // A film search only considers FILM items. A series search needs a SERIES item
                // whose season number (1 when the title names none) equals the requested season.
                if (season != null || type == app.core.MediaType.FILM) {
                    if (season != null && (type != app.core.MediaType.SERIES ||
                            (SEASON_REGEX.find(title)?.groupValues?.get(1)?.toIntOrNull() ?: 1) != season)
                    ) continue
                    val resultYear = YEAR_REGEX.find(title)?.groupValues?.get(1)?.toIntOrNull()
                    // The year filter applies only to films and allows one year either way: for
                    // query year 2019, "(2018)", "(2020)" and untagged titles pass, while "(2017)"
                    // is dropped.
                    if (type == app.core.MediaType.FILM && year != null && resultYear != null && abs(resultYear - year) > 1) continue
                    // Everything from a season marker to the end of the title is removed, then any
                    // "(yyyy)" tag, so "Show - Saison 2 (2020)" is normalized from "Show".
                    val cleanedTitle = normalizeTitle(
                        YEAR_REGEX.replace(SEASON_SUFFIX_REGEX.replace(title, ""), "")
                    )
                    val result = SearchResult(title, resolvedUrl, contentId, type)
                    if (cleanedTitle in titles) {
                        if (firstId == null) firstId = result
                    } else if (fallback == null && type == app.core.MediaType.FILM && year != null && resultYear == year) {
                        for (candidate in titles) {
                            if (candidate.isNotEmpty() && (cleanedTitle.endsWith(candidate) || candidate.endsWith(cleanedTitle))) {
                                fallback = result
                                break
                            }
                        }
                    }
                }
            }
            // This return leaves findBestMatch itself, so the first page that isn't a verification
            // page decides the result, which may be null.
            return firstId ?: fallback
        }
        return null
    }

    /**
     * Reads a master playlist in which each #EXT-X-STREAM-INF line sets the height for the next
     * URI line; request headers are sent with the request and copied onto each stream.
     */
    internal fun parseHlsPlaylist(url: String, headers: Map<String, String>): List<EngineStream> {
        val streams = mutableListOf<EngineStream>()
        try {
            val okRequest = Request.Builder().url(url).let { builder ->
                headers.forEach { (key, value) -> builder.header(key, value) }
                builder.build()
            }
            client.newCall(okRequest).execute().use { response ->
                if (!response.isSuccessful) return@use
                val lines = (response.body?.string() ?: "").split("\n")
                // The height is reset after each URI line, so a URI with no preceding STREAM-INF
                // line gets height 0 and the label "Auto".
                var variantHeight = 0
                for (rawLine in lines) {
                    val line = rawLine.trim()
                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        // The height is the second RESOLUTION number, so "RESOLUTION=1280x720"
                        // gives 720 and the label "French Dub 720p".
                        variantHeight = Regex("RESOLUTION=\\d+x(\\d+)").find(line)?.groupValues?.get(1)?.toIntOrNull() ?: 0
                        continue
                    }
                    if (line.isEmpty() || line.startsWith("#")) continue
                    // Relative variant paths are resolved against the playlist's directory, and
                    // root-relative ones against its host.
                    val resolvedLine = if (line.startsWith("http")) line else if (line.startsWith("/")) URI(url).resolve(line).toString() else "${url.substringBeforeLast("/")}/$line"
                    val quality = if (variantHeight > 0) "${variantHeight}p" else "Auto"
                    streams.add(
                        EngineStream(
                            variantHeight,
                            resolvedLine,
                            "hls",
                            null,
                            headers["Referer"],
                            headers["Origin"],
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36",
                            headers,
                            "French Dub $quality",
                            "French Dub"
                        )
                    )
                    variantHeight = 0
                }
            }
        } catch (e: Exception) {
        }
        // If the request failed, threw, or listed no URI lines, the playlist URL itself becomes
        // one "Auto" stream with height 0.
        if (streams.isEmpty()) {
            streams.add(
                EngineStream(
                    0,
                    url,
                    "hls",
                    null,
                    headers["Referer"],
                    headers["Origin"],
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36",
                    headers,
                    "French Dub Auto",
                    "French Dub"
                )
            )
        }
        // Sorts by descending height, with Auto scoring -1, so heights 480, 0 and 1080 come out as
        // 1080, 480, 0.
        return streams.sortedWith { left, right -> calculateQualityScore(right.quality) - calculateQualityScore(left.quality) }
    }

    /** Rank of a variant height: taller is better, and an unknown (Auto) height ranks last. */
    private fun calculateQualityScore(height: Int): Int = if (height > 0) height else -1

    /** Title key for matching search results: see [TextNormalizer.normalize]. */
    private fun normalizeTitle(title: String): String = TextNormalizer.normalize(title)

    /**
     * A direct file gets a fixed quality value of 1080, because the player page gives no
     * resolution.
     */
    internal fun buildSource(url: String, headers: Map<String, String>): EngineStream {
        return EngineStream(
            1080,
            url,
            "mp4",
            null,
            headers["Referer"],
            headers["Origin"],
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36",
            headers,
            "French Dub",
            "French Dub"
        )
    }

    companion object {
        /**
         * loadStreams scrapes only source entries whose host key is listed here.
         */
        private val SUPPORTED_HOSTS = setOf("uqload")
        /**
         * Matches file: or src: followed by a quoted http(s) URL that contains .m3u8 or .mp4 plus
         * any trailing query text, ignoring case.
         */
        private val VIDEO_URL_REGEX = Regex("(?:file|src)\\s*:\\s*[\"'](https?://[^\"']+\\.(?:m3u8|mp4)[^\"']*)[\"']", RegexOption.IGNORE_CASE)
        private val SEASON_REGEX = Regex("(?i)\\b(?:saison|season)\\s*(\\d+)")
        /**
         * Removes an optional dash, en dash or colon, then saison or season, its number and
         * everything after it.
         */
        private val SEASON_SUFFIX_REGEX = Regex("(?i)\\s*[-\u2013:]?\\s*\\b(?:saison|season)\\s*\\d+.*$")
        private val YEAR_REGEX = Regex("\\((\\d{4})\\)")
        /**
         * Group 1 is the onclick location.href target and group 2 is the inner HTML of the
         * search-title div; the lazy quantifiers tie each capture to the nearest title after its
         * link.
         */
        private val SEARCH_ITEM_REGEX = Regex(
            "<div\\s+class=['\\\"]search-item['\\\"][\\s\\S]*?onclick=['\\\"]location\\.href=['\\\"]([^'\\\"]+)['\\\"][^>]*>[\\s\\S]*?<div\\s+class=['\\\"]search-title['\\\"]>([\\s\\S]*?)</div>[\\s\\S]*?</div>",
            RegexOption.IGNORE_CASE
        )
    }
}
