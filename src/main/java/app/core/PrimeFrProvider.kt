package app.core

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.math.abs
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Prime FR Dub.
 *
 * Titles are looked up through the site's JSON suggest endpoint:
 *
 *   1. GET  /api/web/suggest?q=<title>
 *        -> { "suggestions": [ { kind, id, href, titre, year }, ... ] }
 *   1b. the film's mirrors list
 *        -> { "mirrors": [ { provider, host, kind, play_url, height, status }, ... ] }
 *   2. GET  <play_url>   ("/embed/..." or an absolute player URL)
 *        -> HTML carrying `var STREAM_URL = "..."` and `var CAST_REFERER = "..."`
 *           (both JSON string literals).
 *
 * Series episodes are read from the title page, whose
 * `<button class="sd-ep" data-season data-ep ...>` buttons are matched by
 * season/episode. Network failures and garbage responses yield an empty list,
 * never a throw.
 */
class PrimeFrProvider(
    internal val context: Context,
    internal val client: OkHttpClient,
    internal val baseUrl: String,
    private val allowFallback: Boolean,
    private val titleFetcher: TitleFetcher?,
) : SourceProvider {

    override val name: String
        get() = "Prime FR Dub"

    override suspend fun fetchMovieLinks(params: EpisodeQuery): SourceResult = StreamResult(fetchStreams(params))

    override suspend fun fetchEpisodeLinks(params: EpisodeQuery): SourceResult = StreamResult(fetchSeriesStreams(params))

    suspend fun fetchStreams(query: EpisodeQuery): List<EngineStream> =
        withContext(Dispatchers.IO) {
            val mirrors = findBestSuggestion(query, isSeries = false)
                ?.takeIf { it.kind == "film" }
                ?.let { parseMirrors("$baseUrl/api/web/film?id=${it.id}&slug=${it.href}") }
                .orEmpty()
            resolveStreams(mirrors)
        }

    suspend fun fetchSeriesStreams(query: EpisodeQuery): List<EngineStream> =
        withContext(Dispatchers.IO) {
            val season = query.season ?: return@withContext emptyList()
            val episode = query.episode ?: return@withContext emptyList()
            val suggestion = findBestSuggestion(query, isSeries = true) ?: return@withContext emptyList()
            val pageUrl = "$baseUrl${suggestion.href}"
            val html = fetchPage(pageUrl, "$baseUrl/") ?: return@withContext emptyList()

            // Prefer a button marked ready, else any button carrying a token.
            val matches = findEpisodeButtons(html, season, episode)
            val readyToken = matches
                .firstOrNull { it["data-ready"].orEmpty().lowercase() == "true" }
                ?.get("data-token").orEmpty()
            // A ready button's token wins. Otherwise the first non-blank token among the matches
            // is used, and a blank token ends the lookup.
            val token =
                readyToken.ifBlank { matches.firstNotNullOfOrNull { it["data-token"]?.takeIf(String::isNotBlank) }.orEmpty() }
            if (token.isBlank()) return@withContext emptyList()

            // This is a single synthetic mirror. Kind "player" lets it pass the playable filter.
            // The height comes from the requested quality or 720 and only labels the stream.
            resolveStreams(
                listOf(
                    MirrorEntry(
                        provider = "",
                        host = "",
                        kind = "player",
                        playUrl = "/stream/$token",
                        height = query.quality ?: 720,
                        alive = true,
                    ),
                ),
            )
        }

    /** A matched suggestion. */
    internal data class SuggestHit(
        val id: Int,
        val kind: String,
        val href: String,
        val title: String,
        val year: Int?,
    )

    internal data class MirrorEntry(
        val provider: String,
        val host: String,
        val kind: String,
        val playUrl: String,
        val height: Int,
        val alive: Boolean,
    )

    /** Query `/api/web/suggest` for up to three candidate titles, normalize each
     *  suggested title and pick the entry with the highest score: exact
     *  normalized-title = 100, tail overlap = 40; year bonus +50 (Δ0) / +25 (Δ1)
     *  / -60 (Δ>3); strict `>` keeps the first of a tie. Stops querying once the
     *  best reaches 120. Entries need an `id`, an `href` and a title; the result
     *  is null unless the best score is positive. */
    internal suspend fun findBestSuggestion(query: EpisodeQuery, isSeries: Boolean): SuggestHit? {
        val primaryTitles =
            titleFetcher?.fetchTitles(query, arrayOf("fr-FR", "en-US")) ?: listOf(query.title)
        val targets = primaryTitles
            .map(TextNormalizer::normalize)
            .filter(String::isNotBlank)
            .toSet()
        /**
         * When every title normalizes to blank, no request is made.
         */
        if (targets.isEmpty()) return null
        val wantKind = if (isSeries) "series" else "film"

        var best: SuggestHit? = null
        var bestScore = Int.MIN_VALUE
        /**
         * Every fetched title feeds targets, but only the first three are sent as queries. A blank
         * title still uses up one of the three.
         */
        for (rawQuery in primaryTitles.take(3)) {
            val queryText = rawQuery.trim()
            if (queryText.isBlank()) continue
            val encoded = URLEncoder.encode(queryText, "UTF-8")
            // A failed or non-2xx request just moves on to the next title.
            val body = fetchPage("$baseUrl/api/web/suggest?q=$encoded", "$baseUrl/") ?: continue
            val array = runCatching { JSONObject(body).optJSONArray("suggestions") }.getOrNull() ?: continue
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                if (item.optString("kind").lowercase() != wantKind) continue
                val id = item.optInt("id", 0)
                val href = item.optString("href").trim()
                val titre = item.optString("titre").trim()
                val year = item.optString("year").trim().toIntOrNull()
                val valid = id > 0 && href.isNotBlank() && titre.isNotBlank()
                if (!valid) continue
                val normalized = TextNormalizer.normalize(titre)
                val exact = normalized in targets
                // Targets shorter than four characters only count on an exact match, never as a
                // suffix.
                val overlap = !exact && targets.any { it.length >= 4 && (normalized.endsWith(it) || it.endsWith(normalized)) }
                if (!exact && !overlap) continue
                var score = if (exact) 100 else 40
                query.year?.let { qyear ->
                    if (year != null) {
                        val delta = abs(qyear - year)
                        score += when {
                            delta == 0 -> 50
                            delta == 1 -> 25
                            delta > 3 -> -60
                            else -> 0
                        }
                    }
                }
                if (score > bestScore) {
                    bestScore = score
                    best = SuggestHit(id = id, kind = wantKind, href = href, title = titre, year = year)
                }
            }
            // A score of 120 is only reachable by an exact title with a year off by at most one
            // (100+50 or 100+25). An overlap tops out at 40+50 = 90, so overlap hits never end the
            // loop early.
            if (bestScore >= 120) break
        }
        /**
         * An overlap hit whose year is off by more than three scores 40-60 = -20, so it yields
         * null even when it was the only candidate.
         */
        return if (bestScore > 0) best else null
    }

    /** Parse the `mirrors` entries of a film API response; entries without a
     *  play URL are skipped. */
    internal fun parseMirrors(apiUrl: String): List<MirrorEntry> {
        val body = fetchPage(apiUrl, "$baseUrl/") ?: return emptyList()
        val root = runCatching { JSONObject(body) }.getOrNull() ?: return emptyList()
        val mirrors = root.optJSONArray("mirrors") ?: return emptyList()
        val out = mutableListOf<MirrorEntry>()
        for (index in 0 until mirrors.length()) {
            val item = mirrors.optJSONObject(index) ?: continue
            val provider = item.optString("provider").lowercase()
            val host = item.optString("host").lowercase()
            val kind = item.optString("kind").lowercase()
            val playUrl = item.optString("play_url").trim()
            if (playUrl.isBlank()) continue
            out.add(
                MirrorEntry(
                    provider = provider,
                    host = host,
                    kind = kind,
                    playUrl = playUrl,
                    height = item.optInt("height", 0),
                    alive = item.optString("status").equals("alive", ignoreCase = true),
                ),
            )
        }
        return out
    }

    /** Regex-scan the title page for episode buttons into a map of raw
     *  attributes (lower-cased names), keeping those of the wanted episode. */
    internal fun findEpisodeButtons(html: String, season: Int, episode: Int): List<Map<String, String>> {
        val out = mutableListOf<Map<String, String>>()
        for (button in episodeButtonRegex.findAll(html)) {
            val tag = button.value
            val attrs = mutableMapOf<String, String>()
            for (attr in dataAttrRegex.findAll(tag)) {
                // Names are lower-cased so DATA-TOKEN is found as data-token. A repeated attribute
                // keeps its last value.
                val key = attr.groupValues[1].lowercase()
                attrs[key] = attr.groupValues[2]
            }
            // Buttons without a numeric season or episode are skipped rather than matched.
            val seasonValue = attrs["data-season"]?.toIntOrNull() ?: continue
            val episodeValue = attrs["data-ep"]?.toIntOrNull() ?: continue
            if (seasonValue != season || episodeValue != episode) continue
            out.add(attrs)
        }
        return out
    }

    /** Try up to five player mirrors, reading STREAM_URL and CAST_REFERER from
     *  each page. An mp4 is returned directly; an m3u8 is expanded and accepted
     *  once its first variant is the master itself or a real media playlist.
     *  When fallback is enabled, up to two fsvid/vidzy mirrors are then
     *  resolved in a WebView. Returns an empty list on total failure. */
    internal suspend fun resolveStreams(mirrors: List<MirrorEntry>): List<EngineStream> {
        // Direct-host mirrors (primevid/vidmoly/savefiles) are tried first.
        val playable = mirrors
            .filter { it.kind == "player" || it.playUrl.startsWith("/embed/") }
            .sortedWith(
                compareBy<MirrorEntry> { it.provider != "primevid" && !it.host.endsWith("primevid") }
                    .thenBy { it.provider != "vidmoly" && !it.host.endsWith("vidmoly") }
                    .thenBy { it.provider != "savefiles" && !it.host.endsWith("savefiles") },
            )
            .distinctBy { it.playUrl }
        // distinctBy runs after the sort, so a URL listed twice keeps its preferred copy. At most
        // five player pages are fetched.
        for (mirror in playable.take(5)) {
            val fullUrl = if (mirror.playUrl.startsWith("http")) mirror.playUrl else "$baseUrl${mirror.playUrl}"
            val referer = "$baseUrl/"
            val html = fetchPage(fullUrl, referer) ?: continue
            val streamUrl = extractJsonValue(STREAM_URL_REGEX, html) ?: continue
            val url = streamUrl.trim()
            // Only absolute http(s) URLs pass. The .m3u8 or .mp4 check matches anywhere in the
            // string, including the query.
            if (!(url.startsWith("http://") || url.startsWith("https://"))) continue
            if (!(url.contains(".m3u8") || url.contains(".mp4"))) continue

            val castReferer = extractJsonValue(CAST_REFERER_REGEX, html)
                ?.trim()
                ?.takeIf(String::isNotBlank)
                ?: "$baseUrl/"
            // With no "://" in the referer, extractOrigin returns baseUrl instead.
            val origin = extractOrigin(castReferer)
            val headers = mapOf(
                "User-Agent" to USER_AGENT,
                "Referer" to castReferer,
                "Origin" to origin,
            )
            // Fall back to the mirror's `height` field, then a 720p default.
            val height = mirror.height.takeIf { it > 0 } ?: 720
            val tag = "Prime FR Dub ${height}p"
            // This is checked before the m3u8 branch, so a URL containing both ".mp4" and ".m3u8"
            // is returned as mp4.
            if (url.contains(".mp4")) {
                return listOf(
                    EngineStream(
                        quality = height,
                        url = url,
                        format = "mp4",
                        referer = castReferer,
                        origin = origin,
                        userAgent = USER_AGENT,
                        extraHeaders = headers,
                        provider = name,
                        label = tag,
                    ),
                )
            }
            val variants = fetchMasterPlaylist(
                client = client,
                masterUrl = url,
                headers = headers,
                providerName = name,
                referer = castReferer,
                origin = origin,
                userAgent = USER_AGENT,
                quality = height,
                renditionName = tag,
            )
            if (variants.isNotEmpty()) {
                val firstUrl = variants.first().url
                // A first variant equal to the input URL leaves no separate playlist to verify, so
                // the result is accepted as is.
                if (firstUrl == url) return variants
                // Only accept the master when its first variant is a playable media playlist.
                val variantBody = fetchPage(firstUrl, castReferer)
                // A variant body without #EXTINF has no segments. The loop then moves on to the
                // next mirror.
                if (variantBody != null && variantBody.contains("#EXTINF")) return variants
            }
        }
        if (allowFallback) {
            // This filters the full mirrors list, not just playable, and needs an absolute play
            // URL. The synthetic series mirror ("/stream/…") never qualifies, so series never
            // reach the WebView. Ordering is fsvid first, then alive, then tallest.
            val fallback = mirrors
                .filter { mirror ->
                    mirror.playUrl.startsWith("http") &&
                        (mirror.provider == "fsvid" || mirror.host.endsWith("fsvid") ||
                            mirror.provider == "vidzy" || mirror.host.endsWith("vidzy"))
                }
                .sortedWith(
                    compareBy<MirrorEntry> { it.provider != "fsvid" && !it.host.endsWith("fsvid") }
                        .thenBy { !it.alive }
                        .thenByDescending { it.height },
                )
                .distinctBy { it.playUrl }
            // At most two WebView loads are made; the first non-empty result wins.
            for (mirror in fallback.take(2)) {
                val streams = resolveInBrowser(mirror.height, mirror.playUrl)
                if (streams.isNotEmpty()) return streams
            }
        }
        return emptyList()
    }

    /** Load [playUrl] in an off-screen WebView to read its script-built stream
     *  URL, then expand that playlist. Empty when no URL could be read. */
    private suspend fun resolveInBrowser(height: Int, playUrl: String): List<EngineStream> {
        val origin = extractOrigin(playUrl)
        // The WebView must be created and driven on the main thread. Only the playlist fetch below
        // goes back to IO.
        val streamUrl = withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<String?> { continuation ->
                val webView = WebView(context)
                webView.settings.javaScriptEnabled = true
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, loadedUrl: String?) {
                        // onPageFinished can fire more than once for one load, for example on
                        // redirects. A resumed continuation is no longer active, so this check
                        // keeps a later callback from resuming twice, which would throw.
                        if (!continuation.isActive) return
                        view.evaluateJavascript("typeof STREAM_URL === 'string' ? STREAM_URL : null") { raw ->
                            if (!continuation.isActive) return@evaluateJavascript
                            view.destroy()
                            val value = if (raw == null || raw == "null") {
                                null
                            } else {
                                // evaluateJavascript returns its result JSON-encoded, so a string
                                // arrives quoted and escaped. Wrapping it as the value of an
                                // object lets JSONObject decode it. Anything that does not parse
                                // becomes null.
                                runCatching { JSONObject("{\"v\":$raw}").getString("v") }.getOrNull()
                            }
                            continuation.resume(value?.trim()?.takeIf(String::isNotBlank))
                        }
                    }
                }
                // The cancellation handler may run off the main thread, so destroy is posted to
                // the WebView's own thread.
                continuation.invokeOnCancellation { webView.post { webView.destroy() } }
                webView.loadUrl(playUrl, mapOf("Referer" to "$baseUrl/"))
            }
        } ?: return emptyList()
        return withContext(Dispatchers.IO) {
            // optInt's default of 0, or any non-positive height, becomes 720.
            val quality = height.takeIf { it > 0 } ?: 720
            val headers = mapOf(
                "User-Agent" to USER_AGENT,
                "Referer" to playUrl,
                "Origin" to origin,
            )
            fetchMasterPlaylist(
                client = client,
                masterUrl = streamUrl,
                headers = headers,
                providerName = name,
                referer = playUrl,
                origin = origin,
                userAgent = USER_AGENT,
                quality = quality,
                renditionName = "Prime FR Dub ${quality}p",
            )
        }
    }

    /** Decode the JSON string literal captured by [regex]'s group 1, so escapes
     *  such as `\/` are handled. Null when there is no match or it is not a
     *  valid string literal. */
    private fun extractJsonValue(regex: Regex, html: String): String? {
        val raw = regex.find(html)?.groupValues?.get(1) ?: return null
        return runCatching { JSONObject("{\"v\":$raw}").getString("v") }.getOrNull()
    }

    /** GET `url` with a browser User-Agent, the given Referer and a French
     *  Accept-Language, returning the body on success, or null on any failure. */
    internal fun fetchPage(url: String, referer: String): String? = runCatching {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", USER_AGENT)
            .header("Referer", referer)
            .header("Accept-Language", "fr-FR,fr;q=0.9,en;q=0.8")
            .build()
        // use closes the response on every path. A non-2xx status gives null, just like an
        // exception.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) null else response.body?.string()
        }
    }.onFailure { it.message }.getOrNull()

    /** `scheme://host` of [url], used as a synthesized Origin. */
    private fun extractOrigin(url: String): String {
        val schemeEnd = url.indexOf("://")
        if (schemeEnd < 0) return baseUrl
        val pathStart = url.indexOf('/', schemeEnd + 3)
        return if (pathStart < 0) url else url.substring(0, pathStart)
    }

    private companion object {
        const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"

        // Value is always a JSON string literal: "..." with \" and \/ escapes.
        val STREAM_URL_REGEX = Regex("""var\s+STREAM_URL\s*=\s*("(?:[^"\\]|\\.)*")""")
        val CAST_REFERER_REGEX = Regex("""var\s+CAST_REFERER\s*=\s*("(?:[^"\\]|\\.)*")""")

        // Episode button: one literal <button> carrying season/episode/token as
        // data-* attributes.
        val episodeButtonRegex = Regex("""<button\b[^>]*class=["'][^"']*sd-ep[^"']*["'][^>]*>""", RegexOption.IGNORE_CASE)
        val dataAttrRegex = Regex("""(data-[a-z0-9-]+)=["']([^"']*)["']""", RegexOption.IGNORE_CASE)
    }
}
