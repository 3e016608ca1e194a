package app.core

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * SourceProvider implementation that resolves a player URL from an embed page and
 * then captures the stream via a WebView.
 *
 * Flow:
 *  1. Build embed URL  →  /embed/movie/{id}  or  /embed/tv/{id}/{season}/{episode}
 *  2. Fetch embed page → join the matched parts into a Base64 string
 *  3. Base64-decode → iframe URL
 *  4. Fetch iframe page → extract `data-api` attribute
 *  5. Fetch data-api URL (JSON) → extract `src` field → player URL
 *  6. Fetch player page → extract `window.CFG = {...}` JSON
 *  7. Use its `playerUrl` field, or the player URL itself when there is none.
 *
 * Threading:
 *  - HTTP work runs on Dispatchers.IO, WebView work on Dispatchers.Main.
 */
internal class PrimeCSourceResolver(
    internal val context: Context,
    internal val httpClient: OkHttpClient,
    baseUrl: String
) : SourceProvider {

    override val name = "Prime C"
    internal val baseUrl = baseUrl.trim().trimEnd(*charArrayOf())

    override suspend fun fetchMovieLinks(content: EpisodeQuery): SourceResult {
        val embedUrl  = "$baseUrl/embed/movie/${content.id}"

        // HTTP calls → IO thread
        val (streamUrl, referer) = withContext(Dispatchers.IO) {
            extractStreamFromEmbed(embedUrl) ?: Pair(embedUrl, "$baseUrl/")
        }

        // WebView must run on the Main thread
        return withContext(Dispatchers.Main) { loadInWebView(streamUrl, referer) }
    }

    override suspend fun fetchEpisodeLinks(content: EpisodeQuery): SourceResult {
        val s = content.season ?: return EmptyResult
        val e = content.episode ?: return EmptyResult
        val embedUrl  = "$baseUrl/embed/tv/${content.id}/$s/$e"

        // HTTP calls → IO thread
        val (streamUrl, referer) = withContext(Dispatchers.IO) {
            extractStreamFromEmbed(embedUrl) ?: Pair(embedUrl, "$baseUrl/")
        }

        // WebView must run on the Main thread
        return withContext(Dispatchers.Main) { loadInWebView(streamUrl, referer) }
    }

    // =========================================================================
    // Extraction pipeline
    // =========================================================================

    /**
     * Walks the multi-step extraction chain.
     * Returns a Pair<streamUrl, referer> or null on failure.
     *
     * Blocking network calls — callers run it on the IO dispatcher.
     */
    internal fun extractStreamFromEmbed(embedUrl: String): Pair<String, String>? {
        return try {
            // ── Step 1: fetch the embed page ─────────────────────────────────
            val embedHtml = fetchHtml(
                embedUrl,
                mapOf(
                    "Referer"          to "$baseUrl/",
                    "Sec-Fetch-Dest"   to "iframe",
                    "Sec-Fetch-Mode"   to "navigate",
                    "Sec-Fetch-Site"   to "same-origin"
                )
            ) ?: return null

            // ── Step 2: join the encoded parts and decode the iframe URL ─────
            val encodedBlock = playerPageRegex.find(embedHtml)?.groupValues?.get(1)
                ?: return null
            val base64String = encodedPartRegex.findAll(encodedBlock)
                .joinToString("") { it.groupValues[1] }
            if (base64String.isBlank()) {
                return null
            }
            val iframeUrl    = String(Base64.decode(base64String, Base64.DEFAULT), Charsets.UTF_8)
                .trim()

            if (!iframeUrl.startsWith("http")) {
                return null
            }

            // ── Step 3: fetch the player/iframe page ─────────────────────────
            val iframeHtml = fetchHtml(
                iframeUrl,
                mapOf("Referer" to "$baseUrl/")
            ) ?: run {
                // Fall back: treat iframeUrl itself as the stream
                return Pair(iframeUrl, "$baseUrl/")
            }

            // ── Step 4: extract data-api attribute ───────────────────────────
            val dataApiMatch = dataApiRegex.find(iframeHtml)
            if (dataApiMatch == null) {
                // Fall back: use iframeUrl directly
                return Pair(iframeUrl, "$baseUrl/")
            }
            val dataApiUrl = dataApiMatch.groupValues[1].replace("", "&")

            // ── Step 5: fetch the data-api JSON endpoint ─────────────────────
            // Base the domain on the iframe URL, not our base
            val iframeUri = try {
                iframeUrl.toHttpUrl()
            } catch (e: IllegalArgumentException) {
                null
            }
            val iframeBase = if (iframeUri != null) "${iframeUri.scheme}://${iframeUri.host}" else "https://thestreamdb.org"
            val dataApiAbsolute = if (dataApiUrl.startsWith("http")) dataApiUrl
                                  else "$iframeBase/${dataApiUrl.trimStart(*charArrayOf())}"
            val apiResponse = fetchHtml(
                dataApiAbsolute,
                mapOf("Referer" to iframeUrl)
            ) ?: run {
                return Pair(iframeUrl, "$baseUrl/")
            }

            // ── Step 6: parse the src field from JSON ────────────────────────
            val json     = JSONObject(apiResponse)
            val playerUrl = json.optString("src", "").trim()
            if (playerUrl.isBlank() || !playerUrl.startsWith("http")) {
                return Pair(iframeUrl, "$baseUrl/")
            }

            // ── Step 7: fetch the player page to extract the actual stream ────
            val playerHtml = fetchHtml(
                playerUrl,
                mapOf("Referer" to "$iframeBase/")
            ) ?: run {
                // Return the playerUrl itself as the resource URL
                return Pair(playerUrl, "$iframeBase/")
            }

            // Try to parse window.CFG for a nested playerUrl
            val cfgMatch = playerConfigRegex.find(playerHtml)
            if (cfgMatch != null) {
                val cfgJson = JSONObject(cfgMatch.groupValues[1])
                val innerPlayerUrl = cfgJson.optString("playerUrl", "").trim()
                if (innerPlayerUrl.isNotBlank()) {
                    // Derive the base for relative paths from the player URL
                    val innerUri  = try {
                        playerUrl.toHttpUrl()
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                    val innerBase = if (innerUri != null)
                        "${innerUri.scheme}://${innerUri.host}"
                    else
                        iframeBase  // fallback to the iframe/data-api CDN base
                    val resolvedUrl = if (innerPlayerUrl.startsWith("http")) innerPlayerUrl
                                      else "$innerBase/${innerPlayerUrl.trimStart(*charArrayOf())}"
                    return Pair(resolvedUrl, playerUrl)
                }
            }

            // No nested playerUrl → use playerUrl directly
            Pair(playerUrl, "$iframeBase/")

        } catch (e: Exception) {
            null
        }
    }

    // =========================================================================
    // WebView intercept loop
    // =========================================================================

    /**
     * Loads [streamUrl] inside a hidden WebView, sending [referer] with the request.
     *
     * Must run on the Main thread.
     *
     * Every network request the WebView makes is checked in shouldInterceptRequest for
     * known stream / segment URLs. The first matching stream URL wins.
     */
    private suspend fun loadInWebView(
        streamUrl: String,
        referer: String
    ): SourceResult {
        // ── Shared state ─────────────────────────────────────────────────────
        var resolvedUrl: String? = null   // set once the intercept loop captures a stream URL
        val latch = CountDownLatch(1)

        // Segment URLs are accepted as a last resort.
        val segmentExtensions = listOf(".ts", ".aac", ".seg", ".m4s")

        // ── Build the WebView on the Main thread ─────────────────────────────
        val webView = WebView(context).apply {
            settings.javaScriptEnabled         = true
            settings.domStorageEnabled         = true
            settings.mediaPlaybackRequiresUserGesture = false
            settings.userAgentString           = USER_AGENT
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                val req  = request ?: return null
                val url  = req.url.toString()

                if (blockedHosts.any { it in url.lowercase() }) {
                    return WebResourceResponse("text/html", "UTF-8", emptyInputStream())
                }

                if (isStream(url)) {
                    synchronized(latch) {
                        if (resolvedUrl == null) resolvedUrl = url
                        latch.countDown()
                    }

                } else if (segmentExtensions.any { url.contains(it) }) {
                    // Low-priority fallback — only use segment URL if we have nothing better
                    synchronized(latch) {
                        if (resolvedUrl == null) resolvedUrl = url
                    }
                }
                return null  // let sub-resources load normally
            }
        }

        // ── Load the resolved stream URL inside the WebView ─────────────────
        webView.loadUrl(streamUrl, mapOf("Referer" to referer))

        // ── Wait for a stream URL, off the Main thread so the WebView can load ──
        withContext(Dispatchers.IO) { latch.await(5_000L, TimeUnit.MILLISECONDS) }

        // ── Cleanup ──────────────────────────────────────────────────────────
        destroyWebView(webView)

        val found = resolvedUrl
        if (found != null) {
            val label = extractQuality(found)
            val origin = Uri.parse(referer).let { "${it.scheme}://${it.host}" }
            return StreamResult(
                listOf(
                    EngineStream(
                        quality = label.removeSuffix("p").toIntOrNull() ?: 0,
                        url     = found,
                        format  = if (found.contains(".m3u8")) "hls" else "mp4",
                        referer = referer,
                        origin  = origin,
                        userAgent = USER_AGENT,
                        extraHeaders = mapOf("Referer" to referer, "Origin" to origin, "User-Agent" to USER_AGENT),
                        label   = "Prime C $label",
                        provider = "Prime C"
                    )
                )
            )
        }

        return ErrorResult(IOException("No stream found — page may be empty or blocked"))
    }

    /**
     * Heuristic quality label from the stream URL.
     */
    private fun extractQuality(url: String): String = when {
        url.contains("1080") -> "1080p"
        url.contains("720")  -> "720p"
        url.contains("480")  -> "480p"
        url.contains("360")  -> "360p"
        url.contains("240")  -> "240p"
        url.contains("master") -> "Master"
        else                   -> "Auto"
    }

    // =========================================================================
    // HTTP helper
    //
    // Blocking call — callers run it on the IO dispatcher.
    // =========================================================================

    /**
     * Fetches [url] via [httpClient] and returns the response body as a String.
     * Returns null when the response is not successful.
     */
    @Throws(IOException::class)
    private fun fetchHtml(url: String, headers: Map<String, String>): String? {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", USER_AGENT)
            .header("Accept",     "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
            .also { builder ->
                headers.forEach { (k, v) -> builder.header(k, v) }
            }
            .build()

        return httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                null
            } else {
                response.body?.string()
            }
        }
    }

    // =========================================================================
    // WebView lifecycle
    // =========================================================================

    /**
     * Safely tears down the WebView.
     * Must run on the Main thread (WebView API constraint).
     */
    internal fun destroyWebView(view: WebView?) {
        try {
            view?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                it.loadUrl("about:blank")
                it.stopLoading()
                it.clearHistory()
                it.removeAllViews()
                it.destroy()
            }
        } catch (e: Exception) {
        }
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private fun isStream(url: String): Boolean =
        url.contains(".m3u8")       ||
        url.contains(".mpd")        ||
        url.contains(".mp4")        ||
        url.contains(".webm")       ||
        url.contains("application/x-mpegURL") ||
        url.contains("stream")      ||
        url.contains("manifest")    ||
        url.contains("/master.")    ||
        url.contains("playlist")

    private fun emptyInputStream(): java.io.InputStream =
        java.io.ByteArrayInputStream(ByteArray(0))

    // =========================================================================
    // Companion
    // =========================================================================

    companion object {
        /** Desktop Chrome User-Agent sent with every request. */
        private const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"

        /**
         * Hosts whose requests are always blocked in the WebView.
         */
        internal val blockedHosts = listOf(
            "youtube.com",
            "googlevideo.com",
            "youtube-nocookie.com",
            "aarems.org",
            "histats.com",
            "",
            "xadsmart.com",
            "",
            "",
            "disable-devtool",
        )

        /**
         * Applied to the embed page.
         * Group 1 = the block holding the encoded parts.
         */
        private val playerPageRegex = Regex(
            "",
            RegexOption.DOT_MATCHES_ALL
        )

        /** Encoded parts inside the block; group 1 of each match is joined. */
        private val encodedPartRegex = Regex("")

        /** data-api="..." */
        private val dataApiRegex = Regex("""data-api=["']([^"']+)["']""")

        /**
         * window.CFG = { ..., "playerUrl": "...", ... }
         * Captures the JSON body so we can pull out playerUrl.
         */
        private val playerConfigRegex = Regex(
            """window\.CFG\s*=\s*(\{.*?\});""",
            RegexOption.DOT_MATCHES_ALL
        )

        internal val contentRegex = Regex("")
    }
}
