/*
 * Fetches an Xtream action as a JSON list, trying each configured host in turn. A panel rejection
 * stops everything, while other failures move on to later hosts.
 */
package app.core

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.IOException
import norrarix.ott.data.catalog.xtream.XtreamService

class XtreamHostFetcher(
    private val hosts: List<String>,
    private val service: XtreamService,
    private val credentials: XtreamCredentials,
    private val action: String,
) {
    // Tries each host up to three times, backing off on retryable failures
    // and moving on to the next host on any other I/O error.
    suspend fun fetch(): List<Any> {
        if (hosts.isEmpty()) throw IOException("xtream_hosts not configured")
        var lastError: Throwable? = null
        for (host in hosts) {
            for (attempt in 0 until 3) {
                try {
                    val body = service.get(host, credentials, action).trim()
                    // An empty body counts as success with no items.
                    if (body.isEmpty()) return emptyList()
                    // A list is expected, so an object body is an error report or a login reply.
                    if (body.startsWith("{")) {
                        val auth = runCatching {
                            JsonParser.parseString(body).asJsonObject
                                .getAsJsonObject("user_info")?.get("auth")?.asInt
                        }.getOrNull()
                        // An explicit auth of 0 ends the whole fetch, because StreamException is
                        // rethrown below instead of trying other hosts.
                        if (auth == 0) throw StreamException("line rejected by panel")
                        // Any other object body becomes an IOException, caught below, so the next
                        // host is tried. Only the first 120 characters are kept in the message.
                        throw IOException("unexpected response: ${body.take(120)}")
                    }
                    val type = TypeToken.getParameterized(
                        List::class.java,
                        Any::class.java,
                    ).type
                    return service.gson.fromJson<List<Any>>(body, type) ?: emptyList()
                } catch (e: StreamException) {
                    throw e
                } catch (e: RetryableHostException) {
                    lastError = e
                    // Waits 1.5 s after attempt 0 and 3 s after attempt 1. After attempt 2 there
                    // is no wait, and the loop moves to the next host.
                    if (attempt < 2) DelayHelper.delay(1_500L * (attempt + 1))
                } catch (e: IOException) {
                    lastError = e
                    // Plain I/O errors skip the remaining attempts for this host.
                    break
                } catch (e: JsonParseException) {
                    lastError = e
                    // A body that is not a JSON list also moves on to the next host.
                    break
                }
            }
        }
        // The error from the last host tried is what the caller sees.
        throw lastError ?: IOException("all Xtream hosts failed")
    }
}
