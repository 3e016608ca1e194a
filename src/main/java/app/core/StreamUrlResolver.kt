/*
 * Works on a page URL and its HTML held as fields. It fetches the page's app script over
 * HttpURLConnection and scans text with the StreamUrlPatterns regexes. resolve drives everything:
 * it derives the request headers, asks for channel server candidates, falls back to page scanning,
 * and runs SearchBatchLambda only when several candidates remain. Both candidate methods remove
 * duplicates, so discovery order decides priority.
 */
package app.core

import app.core.StreamUrlPatterns.appJsScriptPattern
import app.core.StreamUrlPatterns.channelIdPattern
import app.core.StreamUrlPatterns.collectStreamUrl
import app.core.StreamUrlPatterns.embeddedUrlParam
import app.core.StreamUrlPatterns.manifestUrlPattern
import app.core.StreamUrlPatterns.quotedManifestPattern
import app.core.StreamUrlPatterns.quotedUrlPattern
import app.core.StreamUrlPatterns.serverIdPattern

/**
 * Resolves a stream URL for a page.
 *
 * Candidates come first from the channel's server list in the page's app script;
 * if there are none, URLs embedded in the page HTML are collected. With more than
 * one candidate, all are checked and the first that passed is returned.
 */
internal class StreamUrlResolver(
    private val webViewStreamUrl: String?,
    private val pageUrl: String,
    private val pageHtml: String,
) {
    suspend fun resolve(): String? {
        // webViewStreamUrl is sent as the User-Agent when it is non-blank. Null or blank falls
        // back to the fixed desktop Chrome string.
        val userAgent = webViewStreamUrl?.takeUnless { it.isBlank() }
            ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
        val referer = kotlin.runCatching {
            val u = java.net.URI(pageUrl)
            "${u.scheme}://${u.host}/"
        }.getOrDefault(pageUrl)

        var candidates = channelServerCandidates(userAgent, referer)
        if (candidates.isEmpty()) candidates = fallbackCandidates()
        if (candidates.isEmpty()) return null
        if (candidates.size == 1) return candidates[0]

        // Each check pairs a URL with a pass flag. If no candidate passed, the first candidate is
        // still returned rather than null.
        val checks = kotlinx.coroutines.coroutineScope(SearchBatchLambda(candidates, userAgent, referer))
        return checks.firstOrNull { it.second }?.first ?: candidates.first()
    }

    private fun channelServerCandidates(userAgent: String, referer: String): List<String> {
        // A numeric channel id is required. Without it there are no server candidates at all,
        // while the server id only reorders the list.
        val cid = channelIdPattern.find(pageUrl)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: return emptyList()
        val sid = serverIdPattern.find(pageUrl)?.groupValues?.getOrNull(1)?.toIntOrNull()
        val js = appJsScriptPattern.find(pageHtml)?.groupValues?.getOrNull(1) ?: return emptyList()
        val appJsUrl = kotlin.runCatching { java.net.URI(pageUrl).resolve(js).toString() }.getOrElse { return emptyList() }
        val body = fetchText(appJsUrl, userAgent, referer) ?: return emptyList()
        val result = mutableListOf<String>()
        
        // 1. Server list under the channel id, after "channelServers"
        val section = body.substringAfter("channelServers", "")
        if (section.length > 0) {
            val sec = Regex("(?m)^\\s*$cid\\s*:\\s*\\[([^\\]]*)\\]").find(section)
            val arr = sec?.groupValues?.getOrNull(1)
            if (!arr.isNullOrBlank()) {
                val urls = quotedUrlPattern.findAll(arr).map { it.groupValues[1].trim() }.toList()
                // sid is 1-based. With sid 2 and three URLs, urls[1] is added first and then all
                // three follow, and distinct drops the repeat.
                if (sid != null && sid in 1..urls.size) result.add(urls[sid - 1])
                for (u in urls) result.add(u)
            }
        }
        
        // 2. Object literal mapped by id
        val backupRegex = Regex("\\{\\s*id\\s*:\\s*$cid\\b[^}]*?\\burl\\s*:\\s*[\"'](https?://[^\"']+)[\"']", RegexOption.IGNORE_CASE)
        // Adds at most the first object literal with this id and an http(s) url field. The word
        // boundary keeps id 1 from matching 12.
        backupRegex.find(body)?.groupValues?.getOrNull(1)?.let { result.add(it.trim()) }
        
        return result.distinct()
    }

    private fun fetchText(url: String, userAgent: String, referer: String): String? {
        var connection: java.net.HttpURLConnection? = null
        return try {
            connection = (java.net.URL(url).openConnection() as java.net.HttpURLConnection).apply {
                instanceFollowRedirects = true; connectTimeout = 5000; readTimeout = 5000
                setRequestProperty("User-Agent", userAgent)
                setRequestProperty("Referer", referer)
            }
            // Any non-2xx status, or any exception from connecting or reading, yields null.
            // disconnect runs in every case.
            if (connection.responseCode !in 200..299) null
            else connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) { null } finally { connection?.disconnect() }
    }

    private fun fallbackCandidates(): List<String> {
        // An insertion-ordered set, so repeats from the three scans collapse while first-seen
        // order is kept.
        val fromPage = linkedSetOf<String>()

        // ── decoded embedded URL parameters ──────────────────────────────────
        val decoded = pageHtml.replace("\\/", "/")
        // Each captured parameter is URL-decoded. If decoding throws, the raw text is kept.
        embeddedUrlParam.findAll(decoded).forEach { m ->
            val raw = m.groupValues[1]
            val dec = kotlin.runCatching {
                java.net.URLDecoder.decode(raw, "UTF-8")
            }.getOrDefault(raw)
            collectStreamUrl(fromPage, dec)
        }

        // ── raw URL patterns in page HTML ────────────────────────────────────
        manifestUrlPattern.findAll(decoded).forEach { m ->
            collectStreamUrl(fromPage, m.value)
        }

        // ── quoted relative paths ────────────────────────────────────────────
        quotedManifestPattern.findAll(decoded).forEach { m ->
            val raw = m.groupValues[1]
            // Quoted values starting with http are skipped. Others are resolved against the page
            // URL, and a path that fails to resolve is dropped.
            if (!raw.startsWith("http")) {
                kotlin.runCatching {
                    java.net.URI(pageUrl).resolve(raw).toString()
                }.getOrNull()?.let { collectStreamUrl(fromPage, it) }
            }
        }

        return fromPage.toList()
    }
}
