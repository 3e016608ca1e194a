/*
 * Finds stream links for a movie or episode by scraping one site. Search pages are fetched with
 * browser-like headers, and anchors on the site's own host become EpisodeCandidate entries.
 * pickBestMatch scores those candidates against title aliases and the season and episode numbers.
 * For a chosen page, resolveEpisodeLinks tries several URLs until one shows embed markers, gathers
 * outside host links from JSON fields, source attributes and iframes, and falls back to POSTing
 * list-item ids to a server endpoint. The links are ranked by serverPriority, capped at five and
 * passed to FetchSourcesBlock; fetchPage and the AJAX step turn request failures into null.
 */
package app.core

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.Dispatchers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Holds the shared OkHttpClient, the configured site root and an optional TitleFetcher, which is
 * read only in collectCandidates.
 */
class Prime4UProvider(
    private val client: OkHttpClient,
    baseUrl: String,
    private val scraper: TitleFetcher?
) : SourceProvider {

    override val name = "Prime 4U"
    /**
     * Whitespace-trimmed site root. Search URLs and the AJAX endpoint are built from it, and its
     * host decides which search anchors are kept.
     */
    internal val baseUrl = baseUrl.trim().trimEnd(*charArrayOf())

    companion object {
        // ── search ──────────────────────────────────────────────────────────
        val anchorRegex =
            Regex(
                "<a\\b[^>]*\\bhref=[\"'](https?://[^\"'#]+|/[^\"'#]+)[\"'][^>]*>([\\s\\S]{0,600}?)</a>",
                RegexOption.IGNORE_CASE
            )
        // Searched inside the whole matched anchor text; parseSearchResults puts its value before
        // the inner content when building the label.
        val titleAttrRegex =
            Regex("\\btitle=[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE)
        val tagStripRegex = Regex("")

        // ── embed ───────────────────────────────────────────────────────────
        val sourceAttrRegex =
            Regex(
                "(?:data-src|data-watch|data-embedd|data-embed|data-url|src)=[\"'](https?://[^\"']+)[\"']",
                RegexOption.IGNORE_CASE
            )
        // Accepts JSON-escaped slashes such as https:\/\/, which addHostLink later turns back into
        // plain slashes.
        val jsonUrlRegex =
            Regex(
                "\"(?:url|embed|src|link)\"\\s*:\\s*\"(https?:\\\\?/\\\\?/[^\"]+)\"",
                RegexOption.IGNORE_CASE
            )
        // Needs data-id to appear before data-i in the tag; the two captured values become the
        // POST fields of the AJAX fallback.
        val listItemRegex =
            Regex(
                "<li\\b[^>]*data-id=[\"']([^\"']+)[\"'][^>]*data-i=[\"']([^\"']+)[\"']",
                RegexOption.IGNORE_CASE
            )
        // Used both on the episode page and on each AJAX response body.
        val iframeRegex =
            Regex("<iframe[^>]*\\bsrc=[\"'](https?://[^\"']+)[\"']", RegexOption.IGNORE_CASE)
        val downloadLinkRegex = Regex("", RegexOption.IGNORE_CASE)
        // Captures the payload, the two numeric arguments and the pipe-separated word list of an
        // eval(function(p,a,c,k,e,d)) script; base62 reads numbers in the same digit alphabet.
        val packedScriptRegex = Regex(
            "eval\\(function\\(p,a,c,k,e,[dr]\\)\\{[\\s\\S]*?return p\\}\\('((?:\\\\'|[^'])+)',\\s*(\\d+),\\s*(\\d+),\\s*'((?:\\\\'|[^'])+)'\\.split\\('\\|'\\)",
            RegexOption.IGNORE_CASE
        )

        // ── title cleanup ───────────────────────────────────────────────────
        val punctuationRegex =
            Regex("")
        val noiseRegex =
            Regex("")
        val spaceRegex = Regex("")

        // ── filters ─────────────────────────────────────────────────────────
        val reservedPaths = setOf(
            "search", "category", "genre", "tag", "page", "author",
            "login", "register", "wp-content", "wp-includes", "feed",
            "comments", "movies", "series", "netflix", "home",
            "contact", "", "privacy", "terms"
        )

        val ignoredHosts = setOf(
            "googletagmanager.com", "google-analytics.com", "googlesyndication.com",
            "facebook.com", "twitter.com", "youtube.com",
            "fonts.googleapis.com", "", "cdn.jsdelivr.net", "gstatic.com"
        )

        // ── season/episode helpers ──────────────────────────────────────────
        val seasonAliases = mapOf(
            1 to listOf(
                "", "", "",
                "", "1", "01"
            ),
            2 to listOf("", "", "", "2", "02"),
            3 to listOf("", "", "3", "03"),
            4 to listOf("", "", "4", "04"),
            5 to listOf("", "", "5", "05"),
            6 to listOf("", "", "6", "06"),
            7 to listOf("", "", "7", "07"),
            8 to listOf("", "", "8", "08"),
            9 to listOf("", "", "9", "09"),
            10 to listOf("", "", "10")
        )

        // Lower value means a more preferred server
        private fun serverPriority(host: String): Int {
            val h = host.lowercase()
            // Branches are tested top to bottom and the first match sets the rank. The later
            // sortedWith is stable, so hosts with equal rank keep their discovery order.
            return when {
                h.contains("vidmoly") -> 0
                h.contains("") -> 1
                h.contains("") -> 2
                h.contains("vidspeed") -> 3
                h.contains("vidbom") || h.contains("vidshare") -> 4
                h.contains("") -> 5
                h.contains("") -> 6
                else -> 10
            }
        }

        fun addHostLink(currentHost: String?, set: LinkedHashSet<String>, raw: String) {
            // Escaped slashes are undone first so the host parse and the set's duplicate check
            // both see the plain URL.
            val link = raw.replace("\\/", "/").trim()
            if (!link.startsWith("http")) return
            // A URI that fails to parse or has no host ends processing without adding anything.
            val host = try {
                URI(link).host?.lowercase()
            } catch (_: Throwable) {
                null
            }
                ?: return
            // Links on the site's own host are skipped; when currentHost is null this check
            // excludes nothing.
            if (host == currentHost) return
            if (ignoredHosts.any { host == it || host.endsWith(".$it") }) return
            if (link.endsWith("") || link.endsWith(".css") || link.endsWith(".png") ||
                link.endsWith(".jpg") || link.endsWith("") || link.endsWith(".svg")
            ) return
            // The LinkedHashSet drops repeats and keeps first-seen order, which decides ties in
            // the later ranking.
            set += link
        }

        /** [key] read as a number in base [radix] (2..62, digits 0-9a-zA-Z), or null. */
        fun base62(radix: Int, key: String): Int? {
            val digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            // Kept in a Long and checked after every digit, so a value past Int.MAX_VALUE returns
            // null instead of wrapping. For example, radix 36 and key "zz" give 35*36+35 = 1295.
            var n = 0L
            for (c in key) {
                val d = digits.indexOf(c)
                // A character outside the alphabet, or a digit not below the radix (such as 'a'
                // with radix 10), rejects the whole key.
                if (d < 0 || d >= radix) return null
                n = n * radix + d
                if (n > Int.MAX_VALUE) return null
            }
            // An empty key yields null rather than 0.
            return if (key.isEmpty()) null else n.toInt()
        }

        // Keeps the distinct non-blank first groups in page order. It returns the first hit that
        // passes the first test, else the first that passes the second, else null.
        fun findFirstEmbedUrl(text: String): String? {
            val unescaped = text.replace("\\/", "/")
            val found =
                downloadLinkRegex.findAll(unescaped).map { it.groupValues[1] }.filterNot { it.isBlank() }
                    .distinct().toList()
            return found.firstOrNull { it.contains("") }
                ?: found.firstOrNull { it.contains("") }
        }

        // True when the whole query is a substring. Otherwise every word of at least two
        // characters must appear, with one miss allowed once there are three or more words: with
        // three words and two found, 2 >= 3-1 passes, and with two words both must match.
        fun matchesTitleWords(title: String, query: String): Boolean {
            if (title.contains(query)) return true
            val words = query.split(*charArrayOf())
                .filter { it.length >= 2 }
            if (words.isEmpty()) return false
            val matches = words.count { title.contains(it) }
            return matches == words.size || (words.size >= 3 && matches >= words.size - 1)
        }

        // Both sides of each comparison in pickBestMatch go through this same folding, so the
        // letter variants mapped below compare as equal.
        fun normalizeArabic(s: String): String =
            s.lowercase().replace(noiseRegex, " ")
                .replace('\u0623', '\u0627') // أ → ا
                .replace('\u0625', '\u0627') // إ → ا
                .replace('\u0622', '\u0627') // آ → ا
                .replace('\u0629', '\u0647') // ة → ه
                .replace('\u0649', '\u064A') // ى → ي
                .replace(spaceRegex, " ").trim()

        // Returns the highest-scoring candidate that matches an alias, shows the episode number
        // and passes the season checks, or null if none passes. A strict comparison keeps the
        // earlier candidate on ties.
        fun pickBestMatch(
            candidates: List<EpisodeCandidate>,
            queryAliases: List<String>,
            season: Int,
            episode: Int
        ): EpisodeCandidate? {
            // Aliases shorter than two characters after folding are dropped before matching.
            val normalized = queryAliases.map { normalizeArabic(it) }.filter { it.length >= 2 }
            val paddedEpisode = episode.toString().padStart(2, '0')
            val paddedSeason = season.toString().padStart(2, '0')

            // Rebuilt on each call with the episode and season numbers embedded, and tested
            // against the raw title and slug text rather than the folded text.
            val epPattern = Regex(
                "(?:\u0627\u0644\u062D\u0644\u0642[\u0629\u0647]\\s*" + episode + season + "" + "" +
                    episode + "" + episode + "" + episode + "",
                RegexOption.IGNORE_CASE
            )
            val seasonWords = (seasonAliases[season] ?: emptyList()) +
                    listOf(
                        "\u0627\u0644\u0645\u0648\u0633\u0645 $season",
                        "" + season,
                        "" + paddedSeason,
                        "season $season"
                    )
            // Season words for every season from 1 to 10 except the target. A title that names one
            // of these without naming the target season is rejected.
            val otherSeasonWords = (1..10)
                .filter { it != season }
                .flatMap {
                    (seasonAliases[it] ?: emptyList()).filter { a -> a.length > 2 }
                        .map { a -> "\u0627\u0644\u0645\u0648\u0633\u0645 $a" } +
                            listOf(
                                "\u0627\u0644\u0645\u0648\u0633\u0645 $it",
                                "" + it.toString().padStart(2, '0'),
                                "season $it"
                            )
                }

            var best: EpisodeCandidate? = null
            var bestScore = 0

            // Purely numeric words only count with a season prefix
            fun containsSeasonWord(h: String, n: String): Boolean {
                if (n.all { it.isDigit() }) {
                    return h.contains("\u0627\u0644\u0645\u0648\u0633\u0645 " + n) || h.contains("" + n)
                }
                return h.contains(n)
            }

            for (candidate in candidates) {
                // Hyphens in the slug become spaces so words from the URL count as title words.
                val raw = "${candidate.title} ${candidate.slug.replace('-', ' ')}"
                val haystack = normalizeArabic(raw)
                if (normalized.none { matchesTitleWords(haystack, it) }) continue

                // A candidate counts as showing the episode through the pattern, a hyphen-bounded
                // "-N-" segment in the raw text, or the padded form.
                if (!epPattern.containsMatchIn(raw) &&
                    !raw.contains("-$episode-") &&
                    !raw.contains("" + paddedEpisode)
                ) continue

                val otherSeason = otherSeasonWords.any { haystack.contains(normalizeArabic(it)) }
                val rightSeason = seasonWords.any { containsSeasonWord(haystack, normalizeArabic(it)) }

                // Season 1 accepts a title without any season word at score 10. Season 2 and later
                // need explicit evidence of the target season.
                if (otherSeason && !rightSeason) continue
                if (season > 1 && !rightSeason) continue

                // Season evidence gives 25 and its absence gives 10, plus 3 for the extra marker
                // or an /episode/ slug; for example, season 2 with an /episode/ slug scores 28.
                var score = if (rightSeason) 25 else 10
                if (haystack.contains("") || candidate.slug.contains("/episode/")) score += 3
                if (score > bestScore) {
                    bestScore = score
                    best = candidate
                }
            }
            return best
        }
    }

    // ── helper: collect title candidates ────────────────────────────────────
    internal suspend fun collectCandidates(query: EpisodeQuery): List<String> {
        // Trimmed, de-duplicated titles in order: the two scraper lookups first, then the query's
        // own title. With no scraper, only the query title can appear.
        val set = LinkedHashSet<String>()
        scraper?.fetchTitles(query, arrayOf(""))?.forEach { if (it.isNotBlank()) set += it.trim() }
        scraper?.fetchTitles(query, arrayOf(""))?.forEach { if (it.isNotBlank()) set += it.trim() }
        if (query.title.isNotBlank()) set += query.title.trim()
        return set.toList()
    }

    // ── resolve embed links from episode page ──────────────────────────────
    internal suspend fun resolveEpisodeLinks(element: String, query: EpisodeQuery): SourceResult {
        // Prime4U pages (/film/<slug> or /episode/<slug>)
        val candidates = LinkedHashSet<String>()
        // Candidates are tried in this order: the part after /film/ or /episode/, then the /watch/
        // form, then the page itself. The set also drops repeats.
        if (element.contains("/film/")) candidates += element.substringAfter("/film/")
        else if (element.contains("/episode/")) candidates += element.substringAfter("/episode/")
        candidates += "${element.trimEnd(*charArrayOf())}/watch/"
        candidates += element

        var ref: String = element
        var page: String? = null
        // The first candidate whose body shows an embed or server marker wins. Its URL becomes the
        // Referer for the AJAX posts and for FetchSourcesBlock.
        for (slug in candidates) {
            val fetched = fetchPage(slug, element)
            if (fetched != null &&
                (fetched.contains("data-src=") || fetched.contains("data-watch=") ||
                    fetched.contains("data-embedd=") || fetched.contains("data-id=") ||
                    fetched.contains("servers-list") || fetched.contains("<iframe"))
            ) {
                ref = slug
                page = fetched
                break
            }
        }
        val html = page ?: return EmptyResult

        val set = LinkedHashSet<String>()
        val base = baseUrl
        // The site's own host, or null if baseUrl fails to parse; addHostLink uses it to skip self
        // links.
        val host = try { URI(base).host?.lowercase() } catch (_: Throwable) { null }

        // Layer 1: direct embed extraction
        jsonUrlRegex.findAll(html).forEach { addHostLink(host, set, it.groupValues[1]) }
        sourceAttrRegex.findAll(html).forEach { addHostLink(host, set, it.groupValues[1]) }
        iframeRegex.findAll(html).forEach { addHostLink(host, set, it.groupValues[1]) }

        // Layer 2: try AJAX server resolution as fallback
        if (set.isEmpty()) {
            val serverEndpoint = SpacerHelper.concat(base, "/wp-content/themes/Shahid4u-WP_HOME/Ajaxat/Single/Server.php")
            // Only runs when the page yields no direct links. At most five list items are posted,
            // one blocking request at a time.
            listItemRegex.findAll(html).take(5).forEach { match ->
                val fp = match.groupValues[1]
                val t = match.groupValues[2]
                val fields = mapOf("" to fp, "" to t)
                val response = try {
                    val formBody = FormBody.Builder().apply {
                        fields.forEach { (name, value) -> add(name, value) }
                    }.build()
                    val requestBuilder = Request.Builder()
                    requestBuilder.url(serverEndpoint)
                    requestBuilder.post(formBody)
                    requestBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                    requestBuilder.header("Referer", ref)
                    requestBuilder.header("X-Requested-With", "XMLHttpRequest")
                    val request = requestBuilder.build()
                    client.newCall(request).execute().use {
                        // A non-success status or a missing body yields null; the surrounding
                        // catch also maps any Exception to null.
                        if (!it.isSuccessful) null else it.body?.string()
                    }
                } catch (e: Exception) {
                    e.message
                    null
                }
                // Blank or failed responses are skipped, and the loop moves on to the next list
                // item.
                if (response.isNullOrBlank()) return@forEach
                iframeRegex.findAll(response).forEach { addHostLink(host, set, it.groupValues[1]) }
            }
        }

        if (set.isEmpty()) return EmptyResult
        val ref2 = ref
        // Ranks by serverPriority, lowest first, and keeps at most five links.
        val sortedUrls = set.sortedWith(compareBy(Prime4UProvider.Companion::serverPriority)).take(5)
        val fetchBlock = FetchSourcesBlock(sortedUrls, this, ref2)
        // coroutineScope suspends until every child coroutine launched in this scope by the block
        // has finished.
        val list = coroutineScope { fetchBlock(this) }
        return if (list.isNotEmpty()) StreamResult(list) else EmptyResult
    }

    /**
     * Blocking GET with browser-like headers. It returns the body only on a success status, and
     * null on failure, a missing body or any Exception.
     */
    fun fetchPage(url: String, referer: String): String? {
        return try {
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            requestBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            requestBuilder.header("Referer", referer)
            requestBuilder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
            requestBuilder.header("Accept-Language", "")
            val request = requestBuilder.build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) null else response.body?.string()
            }
        } catch (e: Exception) {
            e.message
            null
        }
    }

    /**
     * Lower-cased host, or null when the URL fails to parse or has no host.
     */
    private fun fetchHostOf(url: String): String? = try {
        URI(url).host?.lowercase()
    } catch (_: Throwable) {
        null
    }

    // ── parse search results ────────────────────────────────────────────────
    fun parseSearchResults(html: String): List<EpisodeCandidate> {
        // If the site root's own host cannot be read, no anchor can be compared, so the result is
        // empty.
        val baseHost = fetchHostOf(baseUrl) ?: return emptyList()
        val seen = HashSet<String>()
        val list = ArrayList<EpisodeCandidate>()
        anchorRegex.findAll(html).forEach { match ->
            var url = match.groupValues[1].trim()
            if (url.startsWith("/")) url = SpacerHelper.concat(baseUrl, url)
            // Off-site anchors are dropped, as are anchors whose host cannot be parsed, because
            // null never equals baseHost.
            if (fetchHostOf(url) != baseHost) return@forEach
            val path = try { URI(url).path?.trim(*charArrayOf()).orEmpty() } catch (_: Throwable) { "" }
            if (path.isBlank()) return@forEach
            val fp = path.substringBefore('/').lowercase()
            if (fp in reservedPaths) return@forEach
            val item = url.trimEnd(*charArrayOf())
            // Repeated anchors to the same page keep only the first occurrence and its label.
            if (!seen.add(item)) return@forEach
            val titleAttr = titleAttrRegex.find(match.value)?.groupValues?.getOrNull(1).orEmpty()
            val rawTitle = "$titleAttr ${match.groupValues[2].replace(tagStripRegex, " ")}"
            val label = rawTitle.replace(spaceRegex, " ").trim()
            // The third argument is the URL-decoded item, falling back to the raw item if decoding
            // throws.
            list.add(EpisodeCandidate(item, label, try { URLDecoder.decode(item, "UTF-8") } catch (_: Throwable) { item }))
        }
        return list
    }

    // ── main search ─────────────────────────────────────────────────────────
    fun search(query: String): List<EpisodeCandidate> {
        // Form-encodes the query, so "a b" becomes "a+b".
        val encoded = URLEncoder.encode(query, "UTF-8")
        val base = baseUrl
        // A body of 500 characters or fewer is treated as unusable, and the second URL form is
        // tried.
        fetchPage("$base/search?s=$encoded", "$base/")?.takeIf { it.length > 500 }?.let {
            return parseSearchResults(it)
        }
        // fallback: raw search query
        val html = fetchPage(base + "" + encoded, "$base/")
        return if (html == null) emptyList() else parseSearchResults(html)
    }

    // ── SourceProvider interface ────────────────────────────────────────────
    override suspend fun fetchMovieLinks(params: EpisodeQuery): SourceResult =
        withContext(Dispatchers.IO) { EpisodeMatchLambda(this@Prime4UProvider, params) }

    /**
     * Runs EpisodeSearchCoroutine with this provider and the query on Dispatchers.IO and returns
     * its result.
     */
    override suspend fun fetchEpisodeLinks(params: EpisodeQuery): SourceResult =
        withContext(Dispatchers.IO) { EpisodeSearchCoroutine(this@Prime4UProvider, params) }
}
