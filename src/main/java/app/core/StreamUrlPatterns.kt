/*
 * Holds patterns for spotting HLS (.m3u8) and DASH (.mpd) manifest URLs, app.js script sources and
 * channel or server ids in page text. collectStreamUrl adds a candidate to the set only when it,
 * or a URL carried in its query, ends in a manifest suffix.
 */
package app.core

import java.net.URLDecoder

object StreamUrlPatterns {
    val manifestUrlPattern = Regex("""https?://[^"'\s<>\\()]+?\.(?:m3u8|mpd)(?:\?[^"'\s<>\\()]*)?""", RegexOption.IGNORE_CASE)
    val quotedManifestPattern = Regex("""["']([^"'\s<>\\]+?\.(?:m3u8|mpd)(?:\?[^"'\s<>\\]*)?)["']""", RegexOption.IGNORE_CASE)
    val quotedUrlPattern = Regex("""["'](https?://[^"']+)["']""")
    val appJsScriptPattern = Regex("""<script[^>]*\bsrc=["']([^"']*app\.js[^"']*)["']""", RegexOption.IGNORE_CASE)
    val channelIdPattern = Regex("""[?&]channel=(\d+)""", RegexOption.IGNORE_CASE)
    val serverIdPattern = Regex("""[?&]server=(\d+)""", RegexOption.IGNORE_CASE)
    val embeddedUrlParam = Regex(
        """[?&](?:file|src|url|stream|source)=(https?%3A%2F%2F[^"'\s<>&]+|https?://[^"'\s<>&]+)""",
        RegexOption.IGNORE_CASE,
    )

    fun collectStreamUrl(out: LinkedHashSet<String>, raw: String) {
        val cleaned = raw.trim().trimEnd(',', ';', ')', ']')
        if (!cleaned.startsWith("http")) return

        val unwrapped = embeddedUrlParam.find(cleaned)?.groupValues?.getOrNull(1)?.let { encoded ->
            runCatching { URLDecoder.decode(encoded, "UTF-8") }.getOrDefault(encoded)
        } ?: cleaned
        val lower = unwrapped.lowercase().substringBefore('?')
        // The suffix is checked before any query string, so "a.m3u8?t=1" is added.
        if (lower.endsWith(".m3u8") || lower.endsWith(".mpd")) {
            // The set drops duplicates and keeps the order in which URLs were first found.
            out.add(unwrapped)
        }
    }
}
