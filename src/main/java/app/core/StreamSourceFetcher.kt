/*
 * Looks up an episode on a site source and turns what it finds into a list of playable streams.
 * The path runs from the site context from fetchFavicon to title aliases, a film search per query,
 * the best-title match, a share-cloud link and its stream URLs, and then one or more EngineStreams
 * per URL. Each dead end returns EmptyResult, other exceptions become ErrorResult, and
 * cancellation is rethrown.
 */
package app.core

import okhttp3.HttpUrl.Companion.toHttpUrl
import kotlin.coroutines.cancellation.CancellationException

/**
 * Passed as the User-Agent for every stream built here and for each playlist fetch.
 */
private const val PRIME_S_USER_AGENT =
    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"

/** Best quality first. */
private val HLS_STREAM_COMPARATOR: Comparator<EngineStream> = compareByDescending { it.quality }

class StreamSourceFetcher(
    private val repository: PrimeSiteSource,
    private val request: EpisodeQuery,
) {
    suspend fun fetch(): SourceResult { return try {
        val favicon = repository.fetchFavicon(refresh = false) ?: return EmptyResult
        // Mutable because a failed search may refresh it; the refreshed value then feeds later
        // queries and the referer.
        var siteContext = favicon
        // Falls back to the request title alone when there is no matcher or it returns null.
        val titles = (repository.titleMatcher?.fetchTitles(
            query = request,
            languages = arrayOf("fr-FR", "en-US"),
        ) ?: listOf(request.title))
        // The second title is tried first, so titles [A, B, C] give queries [B, A, C], and blanks
        // are removed.
        val queries = (
            listOfNotNull(titles.getOrNull(1)) +
                titles
            ).distinct().filter { it.isNotBlank() }
        val normalizedAliases = titles.map(TextNormalizer::normalize).filter { it.isNotBlank() }.distinct()
        // With nothing to search or match, the link is null and the method returns EmptyResult.
        val shareCloudLink = if (queries.isEmpty() || normalizedAliases.isEmpty()) {
            null
        } else {
            // Stops at the first query whose search yields a matched href, and later queries are
            // not searched.
            queries.firstNotNullOfOrNull { query ->
                var searchResults = repository.searchFilms(siteContext, query) ?: run {
                    // When the site context cannot be refreshed, the whole search gives up.
                    val refreshed = repository.fetchFavicon(refresh = true) ?: return EmptyResult
                    // An unchanged context would repeat the same failure, so this query is given
                    // up instead.
                    if (refreshed == siteContext) return@run null
                    siteContext = refreshed
                    repository.searchFilms(siteContext, query)
                }
                searchResults?.let { entries ->
                    repository.matchBestTitle(
                        entries = entries,
                        normalizedAliases = normalizedAliases,
                        year = request.year,
                    )
                }?.href
            }?.let { href ->
                val pageUrl = if (href.startsWith("http")) href else "${repository.baseUrl}$href"
                // Built from the context current after any refresh.
                val referer = "${repository.baseUrl}/$siteContext/home/yadlov"
                repository.findShareCloudLink(pageUrl = pageUrl, referer = referer)
            }
        } ?: return EmptyResult
        val streamUrls = repository.findStreamUrls(shareCloudLink)
        if (streamUrls.isEmpty()) {
            return EmptyResult
        }

        // An unparsable link falls back to a fixed host for Referer and Origin.
        val parsed = try {
            shareCloudLink.toHttpUrl()
        } catch (ignored: IllegalArgumentException) {
            null
        }
        val host = if (parsed != null) "${parsed.scheme}://${parsed.host}" else "https://sharecloudy.com"
        val headers = mapOf("Referer" to "$host/", "Origin" to host, "User-Agent" to PRIME_S_USER_AGENT)

        // Streams from all URLs are deduplicated by URL, keeping the first, then sorted best
        // quality first, and an empty list returns EmptyResult.
        val streams = streamUrls.flatMap { (raw, qualityLabel) ->
            val isDirectMp4 = raw.substringBefore('?').endsWith(".mp4")
            // Resolution comes from the first group of resolutionPattern; with no match, a label
            // containing HD gives 720 and anything else gives 0.
            val quality = PrimeSiteSource.resolutionPattern.find(qualityLabel)?.groupValues?.get(1)?.toIntOrNull()
                ?: if (qualityLabel.contains("HD")) 720 else 0
            val title = qualityLabel.takeIf(String::isNotBlank)?.let { "Prime S $it" }

            if (isDirectMp4) {
                // A direct file is kept only when it is reachable with these Referer and Origin
                // values; otherwise it adds nothing.
                if (repository.isUrlReachable(raw, "$host/", host)) {
                    listOf(
                        EngineStream(
                            quality = quality,
                            url = raw,
                            format = "mp4",
                            referer = "$host/",
                            origin = host,
                            userAgent = PRIME_S_USER_AGENT,
                            extraHeaders = headers,
                            label = title ?: "Prime S Auto",
                            provider = "Prime S",
                        ),
                    )
                } else {
                    emptyList()
                }
            } else {
                // Any other URL is read as an HLS master playlist, which may expand to several
                // renditions.
                fetchMasterPlaylist(
                    client = repository.client,
                    masterUrl = raw,
                    headers = headers,
                    providerName = "Prime S",
                    referer = "$host/",
                    origin = host,
                    userAgent = PRIME_S_USER_AGENT,
                    quality = quality,
                    renditionName = title,
                )
            }
        }.distinctBy(EngineStream::url).sortedWith(HLS_STREAM_COMPARATOR).ifEmpty { return EmptyResult }
        StreamResult(streams)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ErrorResult(e)
    } }
}
