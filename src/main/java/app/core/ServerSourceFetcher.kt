/*
 * Fetches one server page, finds an embed URL in it, and wraps that URL as a single EngineStream
 * with fixed browser headers. A null page or no URL found gives an empty list. The fetch's second
 * argument is resultRef.element when it is set, otherwise pageUrl.
 */
package app.core

import kotlin.jvm.internal.Ref

class ServerSourceFetcher(
    private val extractor: Prime4UProvider,
    private val pageUrl: String,
    private val resultRef: Ref.ObjectRef<String?>,
    private val index: Int
) {
    suspend fun fetch(): List<EngineStream> {
        val html = extractor.fetchPage(pageUrl, resultRef.element ?: pageUrl) ?: return emptyList()
        val origin = try {
            val uri = java.net.URI(pageUrl)
            "${uri.scheme}://${uri.host}/"
        } catch (_: Throwable) {
            pageUrl
        }
        // Uses the host's part before its first dot with the first letter uppercased. A parse
        // failure or null host gives "Server n" with n = index + 1, so index 0 gives "Server 1".
        val serverName = try {
            java.net.URI(pageUrl).host
                ?.removePrefix("")
                ?.substringBefore('.')
                ?.replaceFirstChar { it.uppercase() }
        } catch (_: Throwable) {
            null
        } ?: "Server ${index + 1}"

        // Look for an embed URL in the page itself first, then in the unpacked script
        val direct = Prime4UProvider.findFirstEmbedUrl(html)
            ?: Prime4UProvider.packedScriptRegex.find(html)?.let { packerMatch ->
                val symtab = packerMatch.groupValues[1]
                    .replace("\\'", "'")
                    .replace("\\\\", "\\")
                // The radix is clamped to 2..62, so 70 becomes 62. A non-numeric radix or offset
                // abandons unpacking.
                val radix = packerMatch.groupValues[2].toIntOrNull()?.coerceIn(2, 62) ?: return@let null
                val offset = packerMatch.groupValues[3].toIntOrNull() ?: return@let null
                val symbols = packerMatch.groupValues[4].split(*charArrayOf())
                val unpacked = Regex("")
                    .replace(symtab) { mr ->
                        val key = mr.value
                        val num =
                            if (radix == 10) key.toIntOrNull()
                            else Prime4UProvider.base62(radix, key)
                        // Each token is read as a number (decimal when the radix is 10, else via
                        // base62). The offset is subtracted and the result indexes symbols. A
                        // token that does not parse or lands out of range is left as it was.
                        val idx = num?.minus(offset) ?: return@replace key
                        symbols.getOrNull(idx) ?: key
                    }
                Prime4UProvider.findFirstEmbedUrl(unpacked)
            } ?: return emptyList()

        val hls = direct.contains("")
        // The quality is 1080 when hls is set and 720 otherwise. One origin value feeds the
        // referer and both headers.
        return listOf(
            EngineStream(
                quality = if (hls) 1080 else 720,
                url = direct,
                format = if (hls) "" else "",
                referer = origin,
                origin = origin.trimEnd(*charArrayOf()),
                userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
                extraHeaders = mapOf(
                    "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
                    "Referer" to origin,
                    "Origin" to origin.trimEnd(*charArrayOf())
                ),
                label = StringUtils.concatTwo("Prime 4U • ", serverName),
                provider = "Prime 4U"
            )
        )
    }
}
