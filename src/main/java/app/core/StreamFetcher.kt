/*
 * Resolves HLS stream entries for a title through a chain of pages. The first video id that
 * searchSubtitle matches yields a play page, and the iframe links in it are scraped. The embeds
 * are then fetched until one contains an m3u8 URL, and that master playlist is split into
 * per-resolution variants. Every request sends one desktop browser User-Agent. Each early exit
 * returns EmptyResult, any thrown exception becomes ErrorResult, and success returns a
 * StreamResult holding at least one EngineStream.
 */
package app.core

import android.net.Uri
import java.net.URI

/**
 * Resolves the Prime B (AR Sub) HLS streams for the first video id the provider can match.
 */
class StreamFetcher(
    private val scope: Ah,
    private val videoIds: List<String>,
    private val resolver: PrimeBSubtitleProvider,
    private val options: ShareCollectorSheet,
    private val allowFallback: Boolean
) {

    suspend fun fetch(): Any {
        return try {
            // Searching stops at the first id whose lookup returns non-null, so later ids are
            // never tried; if no id matches, the result is EmptyResult.
            val match = videoIds.firstNotNullOfOrNull { vid ->
                PrimeBSubtitleProvider.searchSubtitle(resolver, vid, options, allowFallback)
            } ?: return EmptyResult

            val vid = match.videoId
            val iframeRegexRaw: Regex = PrimeBSubtitleProvider.iframeRegex
            val playUrl = "${resolver.baseUrl}/play.php?vid=$vid"
            
            val ua =
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"

            // 1. Get play page
            val playReq = YT()
                .j(playUrl)
                .a("User-Agent", ua)
                .a("Referer", match.searchUrl)
                .b()
            
            val playHtml = resolver.client.b(playReq).e().u?.string()
                ?: return EmptyResult

            // Unescapes backslash-slash and backslash-quote so that iframe links sitting inside
            // script strings match the same regex as plain attributes.
            val iframeHtml = playHtml.replace("\\/", "/").replace("\\\"", "\"")
            // Group 1 of each match is the link; blank and repeated links are dropped and the
            // shortest come first, so they are the first tried below.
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
            
            for (iframe in eliteIframe.take(4)) {
                // Protocol-relative links that start with two slashes take their scheme from
                // playUrl; other links are used as they are.
                val iframeUrl = if (iframe.startsWith("//")) URI(playUrl).resolve(iframe).toString() else iframe
                // A failed embed request becomes null and moves on to the next candidate instead
                // of failing the whole fetch.
                val embedHtml = kotlin.runCatching {
                    val embedReq = YT()
                        .j(iframeUrl)
                        .a("User-Agent", ua)
                        .a("Referer", playUrl)
                        .b()
                    resolver.client.b(embedReq).e().use { it.u?.string() }
                }.getOrNull() ?: continue
                
                val m3u8Regex = PrimeBSubtitleProvider.m3u8Regex
                // The raw page is searched first, and only if that finds nothing is the
                // UrlEscaper-unescaped page searched.
                val m3u8UrlRaw = m3u8Regex.find(embedHtml) ?: m3u8Regex.find(UrlEscaper.unescape(embedHtml))
                val m3u8 = m3u8UrlRaw?.groupValues?.get(1)
                if (m3u8 != null) {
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
            val masterReqBuilder = YT().j(bestUrl)
            // Names and values alternate in one flat list, each name followed by its trimmed
            // value.
            val namesAndValues = ArrayList<String>(20)
            for ((name, value) in playerHeaders) {
                // Validate the header, then store the name and the trimmed value
                az.g(name)
                az.i(value, name)
                namesAndValues.add(name)
                namesAndValues.add(value.trim())
            }
            masterReqBuilder.c = zt(namesAndValues.toTypedArray()).e()
            val req = masterReqBuilder.b()

            val outList = mutableListOf<EngineStream>()
            try {
                // A missing body counts as empty text, which fails the #EXTM3U check and falls
                // through to the master fallback.
                val content = resolver.client.b(req).e().u?.string() ?: ""

                if (content.contains("#EXTM3U")) {
                    val lines = content.lines()
                    val resolutionRegex = "RESOLUTION=(\\d+)x(\\d+)".toRegex()
                    val baseUri = Uri.parse(bestUrl)
                    // The loop stops one line early because each stream tag's URI is read from the
                    // line that follows it.
                    for (i in 0 until lines.size - 1) {
                        if (lines[i].contains("#EXT-X-STREAM-INF")) {
                            // Height is group 2 of RESOLUTION, so 1280x720 gives 720; a tag
                            // without RESOLUTION gives 0.
                            val h = resolutionRegex.find(lines[i])?.groupValues?.get(2)?.toIntOrNull() ?: 0
                            var chunk = lines[i + 1].trim()
                            if (chunk.isNotEmpty() && !chunk.startsWith("#")) {
                                // Relative variant paths are resolved against the master URL with
                                // its query removed, and then the master's query is appended
                                // again. For a master with query token=x, the entry hd/index.m3u8
                                // becomes a sibling path ending in ?token=x, or in &token=x if it
                                // already had a query.
                                if (!chunk.startsWith("http")) {
                                    val bUrl = baseUri.buildUpon().clearQuery().build().toString()
                                    chunk = URI(bUrl).resolve(chunk).toString()
                                    baseUri.query?.let { chunk += (if (chunk.contains("?")) "&" else "?") + it }
                                }
                                outList.add(EngineStream(h, chunk, "hls", sourceDomain, sourceDomain, ua, playerHeaders, "Prime B (AR Sub) ${h}p", "Prime B (AR Sub)"))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Variant parsing failed; the master playlist is used below
            }

            // When parsing threw or found no variants, the master itself is returned with height 0
            // and an Auto label.
            if (outList.isEmpty()) {
                outList.add(EngineStream(0, bestUrl, "hls", sourceDomain, sourceDomain, ua, playerHeaders, "Prime B (AR Sub) Auto", "Prime B (AR Sub)"))
            }
            
            StreamResult(outList)
        } catch (e: Exception) {
            ErrorResult(e)
        }
    }
}
