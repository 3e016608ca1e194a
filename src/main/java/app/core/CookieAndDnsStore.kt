/*
 * Acts as both the OkHttp cookie jar and the DNS resolver, keeping all state on the shared
 * StreamPlayer. Cookies live in sessionMap, keyed by host and then cookie name. Resolved addresses
 * live in pendingRequests, and the system-resolver cooldown deadline lives in sessionId. A lookup
 * tries a fresh cache entry, then the system resolver on StreamPlayer.threadPool with a 1.5 s
 * limit, then two DNS-over-HTTPS endpoints through selectorLazy's client, and finally any stale
 * cache entry. Address expiry uses SystemClock.elapsedRealtime, while cookie expiry uses
 * wall-clock time.
 */
package app.core

import android.os.SystemClock
import java.net.InetAddress
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

class CookieAndDnsStore(
    val client: StreamPlayer,
) : CookieJar, Dns {

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Cookies are matched only by exact host, and a host with no map yields no cookies.
        val store = client.sessionMap[url.host] ?: return emptyList()
        val now = System.currentTimeMillis()
        val result = mutableListOf<Cookie>()
        val iterator = store.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val cookie = entry.value
            // Expired cookies are dropped from the store while reading.
            if (cookie.expiresAt < now) {
                iterator.remove()
            } else {
                result.add(cookie)
            }
        }
        return result
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isEmpty()) return
        // A cookie replaces any earlier cookie of the same name for that host, regardless of path
        // or domain.
        val store = client.sessionMap.getOrPut(url.host) { ConcurrentHashMap() }
        for (cookie in cookies) {
            store[cookie.name] = cookie
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val now = SystemClock.elapsedRealtime()
        val cacheEntry = client.pendingRequests[hostname]
        // A cached entry is used only while it is unexpired and non-empty.
        if (cacheEntry != null && now < cacheEntry.expiry && cacheEntry.addresses.isNotEmpty()) {
            return cacheEntry.addresses
        }
        val cooldownMs = 60_000L
        // The system resolver is skipped while it is cooling down after a failure.
        if (now >= client.sessionId) {
            val future = StreamPlayer.threadPool.submit(java.util.concurrent.Callable { InetAddress.getAllByName(hostname).toList() })
            val poolResult = runCatching {
                // A timeout, an interruption or a resolver exception all become failures, and the
                // task is then cancelled with interruption.
                future.get(1500L, TimeUnit.MILLISECONDS) as List<InetAddress>?
            }
            if (poolResult.isFailure) {
                future.cancel(true)
            }
            val systemAddresses = poolResult.getOrNull()
            if (!systemAddresses.isNullOrEmpty()) {
                // System resolver results are cached for two minutes.
                client.pendingRequests[hostname] = CachedAddresses(systemAddresses, now + 120_000L)
                return systemAddresses
            }
            // Reached on failure or an empty result, this skips the system resolver for 60 s, so a
            // failure at 10 000 ms blocks it until 70 000 ms.
            client.sessionId = now + cooldownMs
        }
        // Fall back to DNS-over-HTTPS resolvers.
        val q = URLEncoder.encode(hostname, "UTF-8")
        // A blank preference falls back to a public resolver, and only A records are requested.
        val endpoints = listOf(
            AppConfig.preferences.getString("doh_url").ifBlank { "https://1.1.1.1/dns-query" } + "?name=$q&type=A",
            AppConfig.preferences.getString("doh_url_backup").ifBlank { "https://8.8.8.8/resolve" } + "?name=$q&type=A",
        )
        for (endpoint in endpoints) {
            val addresses = runCatching {
                val request = Request.Builder().apply {
                    url(endpoint)
                    header("Accept", "application/dns-json")
                }.build()
                // Any request, network or parse error makes this endpoint yield null, and the next
                // endpoint is tried.
                parseDnsAnswer(client.selectorLazy.value.newCall(request).execute())
            }.getOrNull()
            if (addresses != null && addresses.addresses.isNotEmpty()) {
                client.pendingRequests[hostname] = addresses
                addresses.addresses.first().hostAddress
                return addresses.addresses
            }
        }
        // Last resort: a previously cached result, even if expired.
        val stale = client.pendingRequests[hostname]?.addresses
        if (stale != null && stale.isNotEmpty()) {
            return stale
        }
        throw UnknownHostException("Unable to resolve host \"$hostname\" (system DNS + DoH failed)")
    }

    private fun parseDnsAnswer(response: Response): CachedAddresses? {
        return response.use {
            if (!it.isSuccessful) return@use null
            val rawBody = it.body?.string() ?: return@use null
            val parsed = JSONObject(rawBody)
            val answerArray = parsed.optJSONArray("Answer") ?: return@use null

            val addresses = ArrayList<InetAddress>()
            // The cache lifetime is the smallest record TTL, clamped to 60–300 s, starting from
            // 300.
            var minTtlSeconds = 300L

            for (i in 0 until answerArray.length()) {
                val record = answerArray.optJSONObject(i) ?: continue
                // Only type 1 records are kept, and other answer types are skipped.
                if (record.optInt("type") != 1) continue

                val ip = record.optString("data").trim()
                if (ip.isEmpty()) continue

                // An unparsable address is silently dropped, but its TTL still counts below.
                runCatching { addresses.add(InetAddress.getByName(ip)) }

                // For example, TTLs of 30 and 200 clamp to 60 and 200, so the entry lives 60 s.
                minTtlSeconds = minOf(minTtlSeconds, record.optLong("TTL", 300L).coerceIn(60L..300L))
            }

            if (addresses.isEmpty()) null else CachedAddresses(addresses, SystemClock.elapsedRealtime() + minTtlSeconds * 1000L)
        }
    }
}
