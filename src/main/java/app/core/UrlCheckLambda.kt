/*
 * Checks whether a URL answers with a 2xx status, sending the given User-Agent and Referer and
 * following redirects, and returns the URL paired with the outcome. Any exception, including a
 * connect or read timeout of 3.5 seconds, yields false.
 */
package app.core

import java.net.HttpURLConnection
import java.net.URL

class UrlCheckLambda(
    private val url: String,
    private val userAgent: String,
    private val referer: String,
) {

    suspend fun checkUrl( ): Pair<String, Boolean>  {
        val urlPattern = StreamUrlPatterns.embeddedUrlParam
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = true
            conn.requestMethod = "HEAD"
            conn.connectTimeout = 3500
            conn.readTimeout = 3500
            conn.setRequestProperty("User-Agent", userAgent)
            conn.setRequestProperty("Referer", referer)
            val code = conn.responseCode
            var ok = code in 200..299
            // Some servers reject HEAD; retry with GET.
            if (!ok && (code == 405 || code == 403)) {
                conn.disconnect()
                conn = URL(url).openConnection() as HttpURLConnection
                conn.instanceFollowRedirects = true
                conn.requestMethod = "GET"
                conn.connectTimeout = 3500
                conn.readTimeout = 3500
                conn.setRequestProperty("User-Agent", userAgent)
                conn.setRequestProperty("Referer", referer)
                ok = conn.responseCode in 200..299
            }
            url to ok
        } catch (_: Exception) {
            url to false
        } finally {
            // Only the last connection can still be open here, because the HEAD connection was
            // already closed before the retry.
            conn?.disconnect()
        }
    }

}
