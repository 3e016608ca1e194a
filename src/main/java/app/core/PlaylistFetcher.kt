/*
 * Resolves a page URL into HLS stream variants by imitating a browser in three steps. It first
 * requests the page URL as an XHR expecting JSON with a "src" field. It then loads that src as
 * HTML and pulls id, token and expires out of its script text. Finally it tries a list of playlist
 * URLs built from those values until one returns an M3U body, which is then parsed. Cookies from
 * each response go into CookieStoreHolder, and the HTML step reads them back to send with the
 * playlist requests.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

class PlaylistFetcher(private val pageUrl: String, private val source: SourceConfig) {

    /**
     * Returns StreamResult for the first playlist variant that loads. It returns EmptyResult when
     * any step gets a non-2xx status, a missing body, bad JSON, a bad URL or missing script
     * values. Exceptions escaping the steps become ErrorResult. The calls use OkHttp's blocking
     * execute, so the calling thread waits on the network.
     */
    suspend fun fetch(scope: CoroutineScope): SourceResult {
        val baseUrl = source.baseUrl
        val client = source.client
        try {
            val muUrl = pageUrl.toHttpUrl()

            val advhdRequest = Request.Builder()
                .url(muUrl)
                .header("Accept", "application/json, text/plain, */*")
                .header("Referer", baseUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                .header("X-Requested-With", "XMLHttpRequest")
                .build()

            val advhdResponse = client.newCall(advhdRequest).execute()

            // Cookies are stored before the status check, so even an error response still leaves
            // its cookies in the store.
            advhdResponse.use { response ->
                response.headers.values("Set-Cookie").forEach { cookie ->
                    Cookie.parse(muUrl, cookie)?.let { c ->
                        CookieStoreHolder.saveFromResponse(muUrl, listOf(c))
                    }
                }

                if (!response.isSuccessful) return EmptyResult
                val advhdBody = response.body?.string() ?: return EmptyResult

                val advhdJson = try {
                    JSONObject(advhdBody)
                } catch (e: Exception) {
                    return EmptyResult
                }

                // A missing or blank src ends the fetch; a relative src such as "/embed/7" is
                // appended to baseUrl as it stands.
                val src = (if (!advhdJson.has("src")) null else advhdJson.optString("src").ifBlank { null }) ?: return EmptyResult
                val fullSrc = if (src.startsWith("http")) src else "$baseUrl$src"
                val primeUrl = try {
                    fullSrc.toHttpUrl()
                } catch (e: Exception) {
                    return EmptyResult
                }

                val htmlRequest = Request.Builder()
                    .url(primeUrl)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .header("Referer", baseUrl)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                    .build()

                val htmlResponse = client.newCall(htmlRequest).execute()
                htmlResponse.use { hresponse ->
                    hresponse.headers.values("Set-Cookie").forEach { cookie ->
                        Cookie.parse(primeUrl, cookie)?.let { c ->
                            CookieStoreHolder.saveFromResponse(primeUrl, listOf(c))
                        }
                    }

                    if (!hresponse.isSuccessful) return EmptyResult
                    val html = hresponse.body?.string() ?: return EmptyResult

                    // This reads the store after the prime page's cookies were saved, so it
                    // includes them, joined like "a=1; b=2".
                    val primeCookieStr = CookieStoreHolder.loadForRequest(primeUrl).joinToString("; ") { "${it.name}=${it.value}" }

                    // All three values must appear in the HTML; for each, the first match is used.
                    val idMatch = id.find(html)
                    val tokenMatch = token.find(html)
                    val expiresMatch = expires.find(html)

                    if (idMatch == null || tokenMatch == null || expiresMatch == null) return EmptyResult

                    // These locals shadow the top-level regexes of the same names, which are used
                    // only in the find calls above.
                    val id = idMatch.groupValues[1]
                    val token = tokenMatch.groupValues[1]
                    val expires = expiresMatch.groupValues[1]

                    val canPlayFHD = canPlayFHDMatch.find(html)
                    // Only the literal true enables FHD; a missing flag counts as false.
                    val canFHD = canPlayFHD?.groupValues?.get(1) == "true"

                    val baseHeaders = mutableMapOf(
                        "Referer" to fullSrc,
                        "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
                    )
                    if (primeCookieStr.isNotBlank()) baseHeaders["Cookie"] = primeCookieStr

                    // The order sets priority: with FHD, the two h=1 URLs come first, then
                    // lang=en, then the bare URL; e.g. id 42, token t, expires 99 gives
                    // ".../playlist/42?token=t&expires=99&h=1&lang=en" first.
                    val urlVariants = mutableListOf<String>()
                    if (canFHD) {
                        urlVariants.add("$baseUrl/playlist/$id?token=$token&expires=$expires&h=1&lang=en")
                        urlVariants.add("$baseUrl/playlist/$id?token=$token&expires=$expires&b=1&h=1&lang=en")
                    }
                    urlVariants.add("$baseUrl/playlist/$id?token=$token&expires=$expires&lang=en")
                    urlVariants.add("$baseUrl/playlist/$id?token=$token&expires=$expires")

                    for (variant in urlVariants) {
                        // A null result skips to the next variant; the pair is (url, body), so the
                        // body goes in as the first argument.
                        val playlistResult = fetchPlaylist(fullSrc, source, primeCookieStr, variant) ?: continue
                        val variantsTexts = parseMasterPlaylist(
                            playlistResult.second,
                            playlistResult.first,
                            baseHeaders,
                            "Prime A",
                            fullSrc,
                            "",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
                            0,
                            "Prime A"
                        )
                        variantsTexts.size
                        variantsTexts.joinToString { it.toString() }
                        // The first variant that yields an M3U body ends the loop, and later
                        // variants are not requested.
                        return StreamResult(variantsTexts)
                    }
                    return EmptyResult
                }
            }
        } catch (e: Exception) {
            // Exceptions from the first URL parse or from the network calls end up here; the inner
            // JSON and src URL failures were already turned into EmptyResult.
            return ErrorResult(e)
        }
    }

    /**
     * Returns the requested URL with its trimmed body, but only for a 2xx response whose text
     * starts with "#EXTM3U". Any failure or exception gives null, which lets fetch move on to the
     * next variant.
     */
    private fun fetchPlaylist(refererUrl: String, config: SourceConfig, primeCookieStr: String, url: String): Pair<String, String>? {
        try {
            val request = Request.Builder()
                .url(url)
                .header("Referer", refererUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                .apply { if (!primeCookieStr.isNullOrBlank()) header("Cookie", primeCookieStr) }
                .build()

            val response = config.client.newCall(request).execute()

            return response.use { r ->
                if (!r.isSuccessful) return null
                val body = r.body?.string()
                if (body.isNullOrBlank()) return null
                val trimmed = body.trimStart('\uFEFF', ' ', '\t', '\r', '\n')
                if (!trimmed.startsWith("#EXTM3U")) return null
                Pair(url, trimmed)
            }
        } catch (e: Exception) {
            e.message
        }
        return null
    }
}

/**
 * Matches id: 'value' with single quotes only; group 1 is the value.
 */
val id = Regex("""id:\s*'([^']+)'""")
/**
 * Key and value may use either quote kind, so both "token": "abc" and 'token':'abc' capture abc.
 */
val token = Regex("""['"]token['"]\s*:\s*['"]([^'"]+)['"]""")
val expires = Regex("""['"]expires['"]\s*:\s*['"]([^'"]+)['"]""")
/**
 * Captures the literal true or false after canPlayFHD and an equals sign.
 */
val canPlayFHDMatch = Regex("""canPlayFHD\s*=\s*(true|false)""")
