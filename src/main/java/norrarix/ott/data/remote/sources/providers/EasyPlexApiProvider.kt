package norrarix.ott.data.remote.sources.providers

import com.google.gson.Gson
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import norrarix.ott.data.remote.engine.EngineStream
import norrarix.ott.data.remote.sources.ProviderResult
import norrarix.ott.data.remote.sources.StreamParams
import norrarix.ott.data.remote.sources.StreamProvider
import okhttp3.OkHttpClient

/**
 * EasyPlex source adapter. It queries `/sources/movie` or `/sources/tv` by TMDB id
 * and title, reads the `videos` list from the JSON response and resolves every item:
 *
 *  1. If the response is missing, not `success`, or has no videos, returns `NotFound`
 *     so the coordinator continues to the next provider.
 *  2. For each item, a `link` that is already a direct media URL becomes the stream
 *     URL; otherwise the embed page is fetched with the item's headers and run
 *     through `EmbedLinkExtractor`. The item's `useragent` and `header` (Referer)
 *     are kept on the stream.
 *  3. All extracted streams are aggregated into a successful result.
 */
class EasyPlexApiProvider(
    client: OkHttpClient,
    private val baseUrl: String,
) : BaseHttpProvider(client), StreamProvider {

    companion object {
        /** Per-embed-resolution timeout (ms). */
        private const val EMBED_RESOLVE_TIMEOUT_MS = 8_000L
    }

    override val name = "EasyPlex[$baseUrl]"
    private val gson = Gson()

    private fun defaultHeaders(): Map<String, String> = mapOf(
        "Accept" to "application/json",
        "User-Agent" to "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36",
    )

    /** Headers used when fetching an embed page. */
    private fun embedHeaders(video: EasyPlexVideoDto): Map<String, String> = buildMap {
        put("Accept", "text/html,application/xhtml+xml,*/*;q=0.8")
        // A blank useragent falls back to this default, the same rule toStream applies when it
        // keeps the value.
        put("User-Agent", video.useragent?.takeIf { it.isNotBlank() }
            ?: "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Mobile Safari/537.36")
        // The item's `header` is sent as the Referer.
        video.header?.takeIf { it.isNotBlank() }?.let { put("Referer", it) }
    }

    /**
     * The title is form-encoded, so spaces become "+". The TMDB id and the episode numbers are
     * inserted without encoding.
     */
    private fun encodeUrl(value: String): String =
        URLEncoder.encode(value, "UTF-8")

    private suspend fun fetchAndResolve(url: String): ProviderResult =
        try {
            val body = fetchJson(url, defaultHeaders())
            val resp = gson.fromJson(body, EasyPlexMovieResponseDto::class.java)
            val videos = resp?.videos.orEmpty()
            // Any one of a null parse (empty body), success=false or an empty videos list ends the
            // lookup here without touching any embed page.
            if (resp == null || !resp.success || videos.isEmpty()) {
                ProviderResult.NotFound
            } else {
                // Resolve every item concurrently and collect all streams they yield.
                // Each item's resolution is bounded by a timeout; a failing or slow
                // item contributes an empty list.
                val allStreams = withContext(Dispatchers.IO) {
                    coroutineScope {
                        videos.map { video ->
                            async {
                                withTimeoutOrNull(EMBED_RESOLVE_TIMEOUT_MS) {
                                    // runCatching also catches the CancellationException raised
                                    // when the timeout fires inside resolveVideo, so a timed-out
                                    // item becomes an empty list here rather than a null from
                                    // withTimeoutOrNull; the elvis below covers the other path.
                                    runCatching { resolveVideo(video) }.getOrElse { emptyList() }
                                } ?: emptyList()
                            }
                        }.awaitAll().flatten()
                    }
                }
                // An empty list is passed on as is when every item yields nothing, even though the
                // API reported success.
                successOf(allStreams)
            }
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            // Only errors from the JSON fetch or parse reach this point, because per-item failures
            // are absorbed above.
            ProviderResult.Error(t)
        }

    /**
     * Resolves one EasyPlex item into the streams it yields:
     *  - a direct media `link` -> that one URL (no network);
     *  - an embed `link` -> every URL EmbedLinkExtractor finds in the page;
     *  - a failed or empty response -> an EMPTY list (the caller keeps whatever
     *    the other items yielded).
     */
    internal suspend fun resolveVideo(video: EasyPlexVideoDto): List<EngineStream> {
        // A null link and a whitespace-only link both end up blank and yield no streams.
        val link = video.link?.trim().orEmpty()
        if (link.isBlank()) return emptyList()

        // Already a direct media link the player can use as-is? No network needed.
        if (EmbedLinkExtractor.isDirectVideoUrl(link)) {
            return listOf(toStream(video, link))
        }

        // Otherwise treat it as an embed page: fetch it and hand the HTML to the
        // shared embed extractor. A failed fetch yields nothing, never throws.
        val html = runCatching { fetchJson(link, embedHeaders(video)) }.getOrElse { return emptyList() }
        // A blank page is treated like a failed fetch, and the extractor is never called for it.
        if (html.isBlank()) return emptyList()

        // Follow at most one nested player page out of the embed.
        return EmbedLinkExtractor.extract(html, link, 1)
            .map { url -> toStream(video, url) }
    }

    private fun toStream(video: EasyPlexVideoDto, url: String): EngineStream {
        // Quality comes from the server label, then the URL, then the `hd` flag.
        val qualityRegex = Regex("""(2160|1440|1080|720|480|360|240)""")
        // The server label outranks the URL, so a "1080" label wins over "720" in the URL. Without
        // either, hd == 1 gives 720 and any other value gives 360.
        val quality = qualityRegex.find(video.server.orEmpty())?.value?.toIntOrNull()
            ?: Regex("""(2160|1440|1080|720|480|360|240)""").find(url)?.value?.toIntOrNull()
            ?: if (video.hd == 1) 720 else 360
        val format = when {
            // A URL holding ".m3u8" anywhere, even in the query string, or an hls flag of 1 is
            // tagged HLS. Everything else, DASH included, is tagged MP4.
            url.contains(".m3u8") || video.hls == 1 -> "HLS"
            else -> "MP4"
        }
        // Keep the item's User-Agent, Referer and server label on the stream.
        val userAgent = video.useragent?.takeIf { it.isNotBlank() }
        // A blank header is stored as null, so the stream carries no empty Referer.
        val referrer = video.header?.takeIf { it.isNotBlank() }
        val server = video.server?.takeIf { it.isNotBlank() }
        return EngineStream(
            quality = quality,
            url = url,
            format = format,
            referrer = referrer,
            userAgent = userAgent,
            server = server,
        )
    }

    override suspend fun fetchEpisode(params: StreamParams): ProviderResult {
        // Both season and episode are required. A missing one means NotFound and no request is
        // made.
        val s = params.season ?: return ProviderResult.NotFound
        val e = params.episode ?: return ProviderResult.NotFound
        return fetchAndResolve(
            "$baseUrl/sources/tv?tmdb_id=${params.tmdbId}" +
            "&title=${encodeUrl(params.title)}&season=$s&episode=$e",
        )
    }

    override suspend fun fetchMovie(params: StreamParams): ProviderResult =
        fetchAndResolve(
            "$baseUrl/sources/movie?tmdb_id=${params.tmdbId}&title=${encodeUrl(params.title)}",
        )
}
