/*
 * Turns a channel request into a media source and attaches it to the player. resolve chooses one
 * of three paths by the shape of the URL. Text without a scheme is decoded as a premium HLS
 * stream, and URLs that match the embed pattern are scraped for their stream. Any other URL is
 * probed first and scraped only if it answers with HTML. Network work runs on the IO dispatcher,
 * while attaching and failure cleanup run on Main.
 */
package app.core

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlinx.coroutines.Dispatchers

internal class StreamResolver2(
    private val viewModel: PlaybackController,
    private val request: ChannelSource
) {
    suspend fun CoroutineScope.resolve() {
        viewModel.switching = false
        // The reachability check sits outside the try, so an unreachable network returns without
        // running the failure cleanup.
        if (!viewModel.checkReachable()) return
        try {
            val url = request.url

            var resolvedUrl: String
            var mimeType: String
            val dsFactory: DataSource.Factory

            if (!url.contains("://")) {
                // ── No scheme: decode as a premium stream, use the premium client + headers ──
                val premiumBase = url.trim()
                // getOrThrow turns a failed decode into an exception, which the catch below
                // handles.
                val premium = viewModel.decodePremiumUrl(premiumBase).getOrThrow()
                resolvedUrl = premium.url
                mimeType = "application/x-mpegURL"
                dsFactory = CachingDataSourceFactory(
                    viewModel,
                    OkHttpDataSource.Factory(viewModel.premiumClient)
                        .setDefaultRequestProperties(premium.headers)
                        .setTransferListener(viewModel.bandwidthMeter),
                    2
                )
            } else if (viewModel.matchesEmbedPattern(url)) {
                // ── Always resolve embed URLs first, regardless of direct link detection ──
                val resolved = withContext(Dispatchers.IO) {
                    // A null result means the page held no stream, and resolution aborts with
                    // IOException.
                    fetchEmbedPage(viewModel, url, request.userAgent)
                } ?: throw IOException("No stream found in embed page")
                resolvedUrl = resolved.url
                mimeType = viewModel.guessMimeType(resolvedUrl)
                dsFactory = viewModel.createDataSourceFactory(resolvedUrl, request.userAgent, resolved.referer)
            } else {
                // ── Probe the URL for its final location and content type ──
                val probe = withContext(Dispatchers.IO) {
                    probeStream(viewModel, url, request.userAgent, request.referer)
                }
                // The probe returns the final URL and its content type as a pair.
                resolvedUrl = probe.first
                mimeType = probe.second
                // The check ignores case and matches substrings. "Text/HTML; charset=utf-8" is
                // therefore treated as a page, while "application/x-mpegURL" is played directly.
                if (!mimeType.lowercase().contains("text/html")) {
                    // Direct stream
                    dsFactory = viewModel.createDataSourceFactory(resolvedUrl, request.userAgent, request.referer)
                } else {
                    // ── HTML embed page: extract actual video URL ──
                    val resolved = withContext(Dispatchers.IO) {
                        fetchEmbedPage(viewModel, resolvedUrl, request.userAgent)
                    } ?: throw IOException("No stream found in page")
                    resolvedUrl = resolved.url
                    mimeType = viewModel.guessMimeType(resolvedUrl)
                    // If the request has no user agent, a fixed desktop browser string is sent
                    // instead.
                    dsFactory = viewModel.createDataSourceFactory(
                        resolvedUrl, request.userAgent ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
                        resolved.referer
                    )
                }
            }

            // Stops without attaching if the coroutine was cancelled during the network work or
            // the player has since been released.
            if (!isActive || viewModel.player == null) return

            val currentPlaylist = viewModel.playlist
            val currentIdx = viewModel.currentIndex

            val drmSessionManager = viewModel.buildDrmManager(request, dsFactory)

            val mediaSource = viewModel.createMediaSource2(
                url = resolvedUrl, mimeType = mimeType,
                dataSourceFactory = dsFactory, drmSessionManager = drmSessionManager,
                drm = request.drm
            )

            // Media3 players are accessed from a single application thread, so attaching runs on
            // Main.
            withContext(AppDispatchers.Main) { attachSource(viewModel, mediaSource) }
        } catch (e: Exception) {
            // Any exception from decoding, fetching, probing or building the source ends here, and
            // cleanup runs on Main.
            withContext(AppDispatchers.Main) { releaseAfterFailure(viewModel) }
        }
    }
}
