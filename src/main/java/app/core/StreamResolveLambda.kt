/*
 * Works out a playable URL, MIME type, referer and data source factory for a source, then hands
 * them to prepareMediaSource. Strings without a scheme are decoded as premium links, embed pages
 * are scraped for a stream, and other URLs are fetched directly. An HTML response is treated as a
 * further embed page. Any failure moves to the next source when sources is not empty; otherwise
 * handleFailure runs.
 */
package app.core

import androidx.media3.common.MimeTypes
import androidx.media3.datasource.okhttp.OkHttpDataSource
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the stream URL and starts playback.
 */
suspend fun StreamPlayer.resolveAndPlay(
    url: String, referer: String, pageUrl: String,
    title: String, poster: String,
) {
    resetting = false
    try {
        var actualUrl: String
        var mimeType: String
        var refererToUse: String = referer
        val factory: TransferDataSourceFactory

        // A string without "://" is an encoded link rather than a URL. It is decoded together with
        // its request headers and always played as HLS through the premium OkHttp client.
        if (!url.contains("://")) {
            val drm = decodePremiumUrl(url.trim()).getOrThrow()
            actualUrl = drm.url
            mimeType = MimeTypes.APPLICATION_M3U8
            val httpFactory = OkHttpDataSource.Factory(premiumOkHttpClient)
                .setDefaultRequestProperties(drm.headers)
                .setTransferListener(bandwidthMeter.value)
            factory = TransferDataSourceFactory(this@resolveAndPlay, httpFactory, 1)
        } else if (isEmbedPage(url)) {
            val source = withContext(Dispatchers.IO) {
                fetchEmbedStream(url, pageUrl)
            } ?: throw IOException("No stream found in embed page")
            refererToUse = source.referer
            actualUrl = source.url
            mimeType = guessMimeType(actualUrl)
            factory = createDataSourceFactory(actualUrl, pageUrl, refererToUse)
        } else {
            val resolved = withContext(Dispatchers.IO) {
                fetchHtmlStream(url, pageUrl, referer)
            }
            actualUrl = resolved.first
            mimeType = resolved.second
            // A text/html MIME type means the direct fetch returned a page rather than media, so
            // the stream is extracted from that page instead.
            if (mimeType.contains("text/html")) {
                val source = withContext(Dispatchers.IO) {
                    fetchEmbedStream(actualUrl, pageUrl)
                } ?: throw IOException("No stream found in HTML page")
                refererToUse = source.referer
                actualUrl = source.url
                mimeType = guessMimeType(actualUrl)
                factory = createDataSourceFactory(actualUrl, pageUrl, refererToUse)
            } else {
                factory = createDataSourceFactory(actualUrl, pageUrl, refererToUse)
            }
        }
        prepareMediaSource(actualUrl, mimeType, factory, title, poster, refererToUse)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (sources.isNotEmpty()) advanceSource() else handleFailure()
    }
}
