package app.core

import okhttp3.Request

class StreamLinkResolver(
    private val scraper: StreamSearchSource,
    val pageUrl: String,
    private val episode: EpisodeContext,
    val fileName: String,
) {
    internal suspend fun resolve(): EngineStream? {
        val referer = episode.episodePageUrl
        val base = scraper.baseUrl
        val cdnPageUrl = StreamSearchSource.absoluteUrl(pageUrl, base)
        var cdnUrl: String? = null

        // With a blank page URL nothing is fetched, cdnUrl stays null and the method returns null.
        if (cdnPageUrl.isNotBlank()) {
            val request = Request.Builder().url(cdnPageUrl).get()
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
                )
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .header("Referer", referer)
                .build()
            // Any failure while fetching or reading the page yields no stream.
            val html = runCatching {
                scraper.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    response.body?.string()
                }
            }.getOrNull() ?: return null

            // The first src: "…" value wins. Otherwise blankRegex runs on the page with escaped
            // "\/" turned into "/".
            cdnUrl = Regex("""src\s*:\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE)
                .find(html)?.groupValues?.getOrNull(1)
                ?: scraper.blankRegex.value.find(html.replace("\\/", "/"))?.value
        }

        cdnUrl ?: return null

        val resolvedCdn = StreamSearchSource.absoluteUrl(cdnUrl, base)
        if (resolvedCdn.isBlank()) return null

        val label = pageUrl + " " + resolvedCdn
        // Tiers are checked from highest to lowest over page and CDN URLs together, so a label
        // containing both "1080p" and "720p" gives 1080.
        val quality = when {
            listOf("1080p", "idfhd").any { label.lowercase(java.util.Locale.ROOT).contains(it) } -> 1080
            listOf("720p", "idhd").any { label.lowercase(java.util.Locale.ROOT).contains(it) } -> 720
            listOf("480p", "idsd").any { label.lowercase(java.util.Locale.ROOT).contains(it) } -> 480
            label.lowercase(java.util.Locale.ROOT).contains("360p") -> 360
            else -> if (fileName.contains("x4") || !fileName.contains("x9")) 1080 else 720
        }

        val qualityLabel = if (quality > 0) quality.toString() + "p" else "HD"
        // Only URLs whose path (before any query or fragment) ends in ".m3u8" are typed hls;
        // everything else is sent as mp4.
        val isHls = resolvedCdn.substringBefore('#').substringBefore('?').endsWith(".m3u8")
        val headers = mapOf(
            "Referer" to referer,
            "Origin" to base,
            "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
        )
        return EngineStream(
            quality = quality,
            url = resolvedCdn,
            format = if (isHls) "hls" else "mp4",
            referer = referer,
            origin = base,
            userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
            extraHeaders = headers,
            label = "AnimeSlayer $qualityLabel",
            provider = "AnimeSlayer",
            isAlreadyArabic = true,
        )
    }
}
