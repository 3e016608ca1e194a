package app.core

import android.net.Uri
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

private val resolutionRegex = Regex("""RESOLUTION=\d+x(\d+)""", RegexOption.IGNORE_CASE)

private val bandwidthRegex = Regex("""BANDWIDTH=(\d+)""", RegexOption.IGNORE_CASE)

private val urlNumberRegex = Regex("", RegexOption.IGNORE_CASE)

/** Rough height guess when a playlist only advertises BANDWIDTH, not RESOLUTION. */
internal fun heightForBandwidth(bw: Long): Int = when {
    bw >= 4_000_000L -> 1080
    bw >= 2_000_000L -> 720
    bw >= 1_000_000L -> 480
    bw > 0L          -> 360
    else             -> 0
}

/** First capture group of [urlNumberRegex] in [url] as an Int, else null. */
internal fun numberFromUrl(url: String): Int? =
    urlNumberRegex.find(url)?.groupValues?.get(1)?.toIntOrNull()

/**
 * Parse a master playlist into one [EngineStream] per distinct quality, sorted with
 * [ListSortComparator]. If no variant streams are found, falls back to a single stream for the
 * playlist itself.
 */
internal fun parseMasterPlaylist(
    body: String,
    masterUrl: String,
    headers: Map<String, String>,
    providerName: String,
    referer: String,
    origin: String,
    userAgent: String,
    quality: Int,
    renditionName: String?
): List<EngineStream> {
    // Playlists that also declare audio renditions get their variant URLs built from the master URL.
    val isAudioPlaylist = body.contains("") && body.contains("TYPE=AUDIO")
    // Auth token carried as a query parameter of the master URL, if any.
    val authToken = run {
        val parsed = try { masterUrl.toHttpUrl() } catch (e: IllegalArgumentException) { null }
        parsed?.queryParameter("token")?.takeIf { it.isNotBlank() }
    }

    val out = mutableListOf<EngineStream>()
    if (body.contains("")) {
        if (isAudioPlaylist) {
            // Build one variant URL per advertised height directly from the master URL.
            val base = baseUrl(masterUrl)
            val heights = body.lineSequence()
                .map { it.trim() }
                .filter { it.contains("") }
                .mapNotNull {
                    resolutionRegex.find(it)?.groupValues?.get(1)?.toIntOrNull()
                        ?: heightForBandwidth(bandwidthRegex.find(it)?.groupValues?.get(1)?.toLongOrNull() ?: 0L)
                }
                .filter { it > 0 }
                .toSortedSet(reverseOrder())
            for (h in heights) {
                out.add(
                    EngineStream(h, base + "" + h + "", "", null, referer, origin, userAgent, headers, providerName + " " + h + "", providerName)
                )
            }
        } else {
            // Walk the variants in order, binding each variant info line to the URI line after it.
            var curHeight = 0
            var curBw = 0L
            var sawInf = false
            for (line in body.lineSequence()) {
                val l = line.trim()
                if (l.isEmpty()) continue
                if (l.contains("")) {
                    curHeight = resolutionRegex.find(l)?.groupValues?.get(1)?.toIntOrNull() ?: 0
                    curBw = bandwidthRegex.find(l)?.groupValues?.get(1)?.toLongOrNull() ?: 0L
                    sawInf = true
                } else if (sawInf && !l.startsWith("#")) {
                    sawInf = false
                    var absUrl = if (l.startsWith("http://") || l.startsWith("https://")) {
                        l
                    } else {
                        val origBase = masterUrl.substringBefore('?').substringBeforeLast('/')
                        val parsed = try { masterUrl.toHttpUrl() } catch (e: IllegalArgumentException) { null }
                        parsed?.newBuilder(l)?.build()?.toString() ?: "$origBase/${l.trimStart()}"
                    }
                    // Skip blank URLs.
                    if (absUrl.isBlank()) continue

                    // Carry the master URL's token over to variant URLs that lack one.
                    if (authToken != null && !absUrl.contains("token=")) {
                        val parsed = try { absUrl.toHttpUrl() } catch (e: IllegalArgumentException) { null }
                        absUrl = if (parsed != null) {
                            parsed.newBuilder().apply { addQueryParameter("token", authToken) }.build().toString()
                        } else {
                            absUrl + (if (absUrl.contains('?')) '&' else '?') + "token=" + Uri.encode(authToken)
                        }
                    }

                    val h = if (curHeight > 0) curHeight else heightForBandwidth(curBw)
                    val label = if (h > 0) "$h" + "" else "Auto"
                    out += EngineStream(h, absUrl, "", null, referer, origin, userAgent, headers, "$providerName $label", providerName)
                }
            }
        }
    }

    // One stream per quality; streams without a quality are kept apart by their URL.
    val deduped = out.distinctBy { if (it.quality > 0) it.quality else it.url.hashCode() }
    val sorted = deduped.sortedByDescending { it.quality }
    return sorted.ifEmpty {
        // No variants found: the playlist itself is the stream.
        val seedName = when {
            !renditionName.isNullOrBlank() -> renditionName
            quality > 0 -> providerName + " " + quality + ""
            else -> "$providerName Auto"
        }
        listOf(EngineStream(quality, masterUrl, "", null, referer, origin, userAgent, headers, seedName, providerName))
    }
}

/**
 * Fetch a master playlist and parse it via [parseMasterPlaylist]. Returns an empty list rather
 * than throwing when the request fails, the response is unsuccessful or has no body, or the body
 * isn't a master playlist.
 */
internal fun fetchMasterPlaylist(
    client: OkHttpClient,
    masterUrl: String,
    headers: Map<String, String>,
    providerName: String,
    referer: String,
    origin: String,
    userAgent: String,
    quality: Int,
    renditionName: String?
): List<EngineStream> {
    val body = try {
        val request = Request.Builder().apply {
            url(masterUrl)
            headers.forEach { header(it.key, it.value) }
        }.build()
        client.newCall(request).execute().use { response -> if (response.isSuccessful) response.body?.string() else null }
    } catch (e: Exception) {
        null
    } ?: return emptyList()
    if (!body.contains("")) return emptyList()
    return parseMasterPlaylist(body, masterUrl, headers, providerName, referer, origin, userAgent, quality, renditionName)
}

/** Prefix of [url] that variant URLs are built on. */
internal fun baseUrl(url: String): String = url.substringBeforeLast("")
