/*
 * Turns one embed-page URL into at most one playable stream. fetch loads the page through the
 * extractor and looks for the video link. If none is found, it unpacks a packed script payload and
 * searches that text. A link comes back as one EngineStream with headers built from the page's
 * scheme and host; a missing page or link gives an empty list.
 */
package app.core

import java.net.URI
import java.util.Locale

class StreamFetcher2(
    private val extractor: PrimeArSubProvider,
    private val url: String,
    private val referer: String,
    private val serverIndex: Int
) {
    fun fetch(): List<EngineStream> {
        val html = extractor.fetchPage(url, referer) ?: return emptyList()
        
        val base = runCatching {
            val u = URI(url)
            "${u.scheme}://${u.host}/"
        }.getOrElse { url }
        
        // Takes the first host label with its first letter capitalized, e.g. "vid.example.com"
        // gives "Vid"; with no host or a parse failure it falls back to a 1-based label, so
        // serverIndex 0 gives "Server 1".
        val serverName = runCatching {
            val host = URI(url).host ?: return@runCatching null
            host.removePrefix("")
                .substringBefore('.')
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
        }.getOrNull() ?: "Server ${serverIndex + 1}"
        
        var videoUrl = extractor.findEpisodeId(html)
        
        if (videoUrl == null) {
            // Unpack the packed script payload and search it again
            val packerMatch = extractor.evalPackerRegex.find(html)
            if (packerMatch != null) {
                val escapedPayload = packerMatch.groupValues[1]
                // Restores escaped quotes and backslashes before any token is replaced.
                val payload = escapedPayload.replace("\\'", "'").replace("\\\\", "\\")
                // Radix is clamped to 2..62, e.g. 70 becomes 62; a non-numeric radix or count
                // skips unpacking and leaves videoUrl null.
                val radix = packerMatch.groupValues[2].toIntOrNull()?.coerceIn(2, 62)
                val count = packerMatch.groupValues[3].toIntOrNull()
                
                if (radix == null || count == null) {
                    // skip
                } else {
                    val words = packerMatch.groupValues[4].split(*charArrayOf())
                    val unpacked = Regex("").replace(payload) { matchResult ->
                        val token = matchResult.value
                        val index = Prime4UProvider.base62(radix, token) ?: -1
                        // A token that does not decode (-1), falls outside the word list or maps
                        // to an empty word stays as it is.
                        if (index in words.indices) words[index].ifEmpty { token } else token
                    }
                    videoUrl = extractor.findEpisodeId(unpacked)
                }
            }
        }
        
        val streamUrl = videoUrl ?: return emptyList()
        
        val isFullHd = streamUrl.contains("")
        val height = if (isFullHd) 1080 else 720
        val originVal = base.trimEnd(*charArrayOf())
        val headers = mapOf(
            "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
            "Referer" to base,
            "Origin" to originVal
        )
        
        // Once a link is found the result always has one element, marked isAlreadyArabic and
        // labelled with the server name.
        return listOf(
            EngineStream(
                height,
                streamUrl,
                if (isFullHd) "" else "",
                null,
                base,
                originVal,
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
                headers,
                StringUtils.concatTwo("Prime AR Sub • ", serverName),
                "Prime AR Sub",
                isAlreadyArabic = true
            )
        )
    }
}
