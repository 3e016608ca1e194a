/*
 * Searches a site for a title and picks the first result link that agrees with the query. The
 * link's surrounding text, normalized title words and year must all match. It then scrapes that
 * video's play page for embedded players and pulls an HLS playlist address out of the first embed
 * that exposes one. Movie and episode lookups share this path and differ only in the isSeries
 * flag. All requests run blocking on Dispatchers.IO through the shared client. The master playlist
 * is split into one stream per variant, with a single auto stream when that yields nothing.
 */
package app.core

import android.net.Uri
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request

class PrimeBSubtitleProvider(
    internal val client: OkHttpClient,
    internal val baseUrl: String,
    private val metadataSource: TitleFetcher?
) : SourceProvider {

    override suspend fun fetchMovieLinks(query: EpisodeQuery): SourceResult {
        val variants = collectTitleVariants(query)
        return withContext(Dispatchers.IO) {
            for (title in variants) {
                val link = searchSubtitle(title, query, isSeries = false) ?: continue
                // Only the first variant that finds a link is resolved. If fetchStream then
                // returns EmptyResult or ErrorResult, later variants are not tried.
                return@withContext fetchStream(link, query)
            }
            EmptyResult
        }
    }

    override suspend fun fetchEpisodeLinks(query: EpisodeQuery): SourceResult {
        val variants = collectTitleVariants(query)
        return withContext(Dispatchers.IO) {
            for (title in variants) {
                val link = searchSubtitle(title, query, isSeries = true) ?: continue
                return@withContext fetchStream(link, query)
            }
            EmptyResult
        }
    }

    private fun searchSubtitle(title: String, query: EpisodeQuery, isSeries: Boolean): WatchLink? {
        // For series the title is followed by two fixed escaped words with query.season and
        // query.episode between them. Movies search on the bare title. Encoding is form-style
        // UTF-8, so spaces become '+'.
        val keywords = URLEncoder.encode(
            if (isSeries) {
                "$title \u0627\u0644\u0645\u0648\u0633\u0645 ${query.season} \u0627\u0644\u062d\u0644\u0642\u0629 ${query.episode}"
            } else {
                title
            },
            "UTF-8"
        )
        val searchUrl = "$baseUrl/search.php?keywords=$keywords"
        val request = Request.Builder()
            .url(searchUrl)
            .header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            )
            .header("Referer", "$baseUrl/")
            .build()
        // A null body returns null and the caller moves on to the next variant. An exception from
        // execute is not caught here and propagates out of fetchMovieLinks or fetchEpisodeLinks.
        val html = client.newCall(request).execute().use { it.body?.string() } ?: return null
        val matches = watchLinkRegex.findAll(html).toList()
        if (matches.isEmpty()) return null
        // Single-character words are dropped. For "Up 2" this leaves ["up"], and a title made only
        // of such words leaves the list empty, which makes the check below reject every link.
        val titleWords = normalizeTitle(title).split(" ").filter { it.length > 1 }
        // Only movie searches compare years.
        val year = if (isSeries) null else query.year?.toString()
        for (match in matches) {
            val vid = match.groupValues[1]
            val linkTitle = match.groupValues[2].lowercase()
            // Takes up to 250 characters on each side of the link, clamped to the page. For
            // example, a match spanning 100..180 gives substring(0, 430).
            val context = html.substring(
                max(0, match.range.first - 250),
                min(html.length, match.range.last + 250)
            ).lowercase()
            // Text around the link that mentions an episode or season marks it as a series entry
            val looksLikeEpisode = context.contains("\u062d\u0644\u0642\u0629") ||
                context.contains("\u0645\u0648\u0633\u0645") ||
                context.contains("episode") ||
                context.contains("season")
            // A movie search skips links surrounded by episode wording, and a series search skips
            // links without it.
            if (isSeries != looksLikeEpisode) continue
            // The spaces at both ends let " word " match whole words at the edges. "The Matrix
            // (1999)" becomes " the matrix 1999 ", which contains both " the " and " matrix ".
            val paddedTitle = " ${normalizeTitle(linkTitle)} "
            if (titleWords.isEmpty() || !titleWords.all { paddedTitle.contains(" $it ") }) continue
            // The first 19xx or 20xx number in the link title must equal the query year. A link
            // with no year is skipped whenever the query has one.
            if (year != null && yearRegex.find(linkTitle)?.value != year) continue
            // The search URL is kept so the play page request can send it as Referer.
            return WatchLink(vid, searchUrl)
        }
        return null
    }

    /**
     * Resolves the HLS streams of a matched video: play page, then up to four embeds, then the
     * master playlist split into its variants. Any exception becomes ErrorResult.
     */
    private fun fetchStream(match: WatchLink, query: EpisodeQuery): SourceResult {
        return try {
            val vid = match.videoId
            val iframeRegexRaw: Regex = iframeRegex
            val playUrl = "${baseUrl}/play.php?vid=$vid"
        
            val ua =
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"

            // 1. Get play page
            val playReq = Request.Builder()
                .url(playUrl)
                .addHeader("User-Agent", ua)
                .addHeader("Referer", match.searchUrl)
                .build()
        
            val playHtml = client.newCall(playReq).execute().body?.string()
                ?: return EmptyResult

            val iframeHtml = playHtml.replace("\\/", "/").replace("\\\"", "\"")
            // Shortest addresses come first, and duplicates and blanks are removed.
            val eliteIframe: List<String> = iframeRegexRaw.findAll(iframeHtml)
                .map { it.groupValues[1] }
                .filterNot { it.isBlank() }
                .distinct()
                .sortedBy { it.length }
                .toList()

            if (eliteIframe.isEmpty()) return EmptyResult

            // 2. Try up to four embeds until one exposes an m3u8 URL
            var bestUrl: String? = null
            var masterUrl = ""
        
            // At most the four shortest embeds are fetched. A failed request or null body skips to
            // the next one.
            for (iframe in eliteIframe.take(4)) {
                val iframeUrl = if (iframe.startsWith("//")) URI(playUrl).resolve(iframe).toString() else iframe
                val embedHtml = kotlin.runCatching {
                    val embedReq = Request.Builder()
                        .url(iframeUrl)
                        .addHeader("User-Agent", ua)
                        .addHeader("Referer", playUrl)
                        .build()
                    client.newCall(embedReq).execute().use { it.body?.string() }
                }.getOrNull() ?: continue
            
                val m3u8Regex = m3u8Regex
                // If the raw page has no file: entry, the URL-decoded page is searched. If
                // decoding throws, the raw page is searched again.
                val m3u8UrlRaw = m3u8Regex.find(embedHtml) ?: m3u8Regex.find(runCatching { URLDecoder.decode(embedHtml, "UTF-8") }.getOrDefault(embedHtml))
                val m3u8 = m3u8UrlRaw?.groupValues?.get(1)
                if (m3u8 != null) {
                    // masterUrl records the embed page address, not the playlist address, because
                    // the player headers are derived from the embed.
                    masterUrl = iframeUrl
                    bestUrl = m3u8
                    break
                }
            }

            if (bestUrl == null) return EmptyResult

            // 3. Build player headers directly from the successfully resolved iframe (masterUrl)
            val sourceDomain = Uri.parse(masterUrl).let { "${it.scheme}://${it.host}" }
            val playerHeaders = mapOf(
                "Accept" to "*/*",
                "Connection" to "Keep-Alive",
                "Origin" to sourceDomain,
                "Referer" to sourceDomain,
                "User-Agent" to ua
            )

            // 4. Deep M3U8 Parsing (split Master into individual Variants)
            val masterReqBuilder = Request.Builder().url(bestUrl!!)
            // The headers are validated and their values trimmed, in map order.
            masterReqBuilder.headers(playerHeaders.toHeaders())
            val req = masterReqBuilder.build()

            val outList = mutableListOf<EngineStream>()
            try {
                // A null body becomes empty text, which fails the #EXTM3U check. Any exception
                // here leaves outList empty so the master fallback below applies.
                val content = client.newCall(req).execute().body?.string() ?: ""

                if (content.contains("#EXTM3U")) {
                    val lines = content.lines()
                    val resolutionRegex = "RESOLUTION=(\\d+)x(\\d+)".toRegex()
                    val baseUri = Uri.parse(bestUrl)
                    // Stops one line early because each stream tag needs the URI line that follows
                    // it.
                    for (i in 0 until lines.size - 1) {
                        if (lines[i].contains("#EXT-X-STREAM-INF")) {
                            // The height is the second RESOLUTION number, so "RESOLUTION=1280x720"
                            // gives 720. The height is 0 when the attribute is absent.
                            val h = resolutionRegex.find(lines[i])?.groupValues?.get(2)?.toIntOrNull() ?: 0
                            var chunk = lines[i + 1].trim()
                            if (chunk.isNotEmpty() && !chunk.startsWith("#")) {
                                if (!chunk.startsWith("http")) {
                                    val bUrl = baseUri.buildUpon().clearQuery().build().toString()
                                    chunk = URI(bUrl).resolve(chunk).toString()
                                    baseUri.query?.let { chunk += (if (chunk.contains("?")) "&" else "?") + it }
                                }
                                outList.add(EngineStream(h, chunk, "hls", null, sourceDomain, sourceDomain, ua, playerHeaders, "Prime B (AR Sub) ${h}p", "Prime B (AR Sub)"))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Variant parsing failed; the master playlist is used below
            }

            // With no variant lines, or after a parsing failure, one stream of height 0 points at
            // the master playlist itself.
            if (outList.isEmpty()) {
                outList.add(EngineStream(0, bestUrl!!, "hls", null, sourceDomain, sourceDomain, ua, playerHeaders, "Prime B (AR Sub) Auto", "Prime B (AR Sub)"))
            }
        
            StreamResult(outList)
        } catch (e: Exception) {
            // Any exception from the play page onward becomes ErrorResult carrying that exception.
            ErrorResult(e)
        }
    }

    /**
     * Without a metadata source, or when it returns null, only query.title is tried.
     */
    private suspend fun collectTitleVariants(query: EpisodeQuery): List<String> {
        val source = metadataSource ?: return listOf(query.title)
        val titles = source.fetchTitles(query, arrayOf("en-US")) ?: return listOf(query.title)
        // The first fetched title is moved to the end, and duplicates by normalized form are
        // dropped, keeping the earliest. For example, ["A", "B", "a!"] becomes ["B", "a!", "A"],
        // then ["B", "a!"].
        return (titles.drop(1) + titles.first()).distinctBy { titleKey(it) }
    }

    companion object {
        /**
         * Group 1 is the video id and group 2 the title attribute. The closing quote of the href
         * must follow the id directly.
         */
        private val watchLinkRegex = Regex("watch\\.php\\?vid=([a-zA-Z0-9_]+)\"[^>]*?title=[\"']([^\"']+)[\"']")
        private val yearRegex = Regex("\\b(19|20)\\d{2}\\b")
        internal val iframeRegex = Regex("<iframe[^>]*?src=[\"']((?:https?:)?//[^\"']+)[\"']", RegexOption.IGNORE_CASE)
        internal val m3u8Regex = Regex("file\\s*:\\s*[\"'](https?://[^\"']+\\.m3u8[^\"']*)[\"']", RegexOption.IGNORE_CASE)

        /**
         * Replaces every character that is not a letter, digit or space with a space, then
         * collapses runs of spaces. "Spider-Man: No Way" becomes "spider man no way".
         */
        fun normalizeTitle(s: String): String =
            s.lowercase().replace(Regex("[^\\p{L}\\p{N} ]"), " ").replace(Regex("\\s+"), " ").trim()

        private fun titleKey(s: String): String = normalizeTitle(s)

    }

    override val name: String get() = "Prime B (AR Sub)"
}
