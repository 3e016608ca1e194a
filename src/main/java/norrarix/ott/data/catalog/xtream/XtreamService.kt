/*
 * Builds player_api.php and live-stream URLs from a host and a line's credentials, and turns panel
 * responses into typed lists. get makes one blocking request on the IO dispatcher and sorts
 * failures into retryable ones (429, 5xx) and plain IOException. fetchList runs get across the
 * hosts, parses the JSON array with Gson, and decides whether to retry a host, move to the next
 * one or stop. provision is a separate form POST that returns a new line.
 */
package norrarix.ott.data.catalog.xtream

import app.core.RetryableHostException
import app.core.StreamException
import app.core.XtreamCategory
import app.core.XtreamCredentials
import app.core.XtreamStream
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Talks to Xtream panels over player_api.php. List calls try each host in turn, retrying a host on
 * transient failures; a panel that rejects the line ends the call with [StreamException].
 */
class XtreamService(val client: OkHttpClient) {

    val gson = Gson()

    /** Raw body of one player_api.php action on [host]; [action] may carry extra `&k=v` pairs. */
    suspend fun get(host: String, credentials: XtreamCredentials, action: String): String =
        withContext(Dispatchers.IO) {
            // The username and password are URL-encoded, but action is appended as it is, so
            // callers must encode any values they add; liveStreams does this for the category id.
            val url = "${host.trimEnd('/')}/player_api.php?username=${enc(credentials.username)}" +
                "&password=${enc(credentials.password)}&action=$action"
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val code = response.code
                // fetchList retries the same host on RetryableHostException; any other non-2xx
                // code makes it move on to the next host.
                if (code == 429 || code in 500..599) throw RetryableHostException("HTTP $code from $host")
                if (!response.isSuccessful) throw IOException("HTTP $code from $host")
                // A missing body gives an empty string, which fetchList reads as an empty list.
                response.body?.string().orEmpty()
            }
        }

    suspend fun liveCategories(hosts: List<String>, credentials: XtreamCredentials): List<XtreamCategory> =
        fetchList(hosts, credentials, "get_live_categories", XtreamCategory::class.java)

    /** Live streams of one category, or of every category when [categoryId] is null. */
    suspend fun liveStreams(hosts: List<String>, credentials: XtreamCredentials, categoryId: String?): List<XtreamStream> {
        // For example, category 7 gives get_live_streams&category_id=7.
        val action = if (categoryId == null) "get_live_streams" else "get_live_streams&category_id=${enc(categoryId)}"
        return fetchList(hosts, credentials, action, XtreamStream::class.java)
    }

    /** Playable URL of a live stream, e.g. `http://h:8080/live/u/p/42.ts`. */
    fun streamUrl(host: String, credentials: XtreamCredentials, streamId: String, format: String): String =
        "${host.trimEnd('/')}/live/${enc(credentials.username)}/${enc(credentials.password)}/$streamId.$format"

    /** Asks the provisioning endpoint for a line for this device. */
    suspend fun provision(url: String, key: String, deviceId: String): XtreamCredentials =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .post(FormBody.Builder().add("device_id", deviceId).add("key", key).build())
                .build()
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // If the body is not a JSON object, json is null, so username and password come
                // out empty and the check below throws.
                val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
                val username = json?.string("username").orEmpty()
                val password = json?.string("password").orEmpty()
                // Success needs a 2xx code and non-blank credentials; otherwise the IOException
                // carries the code and the first 120 characters of the body.
                if (!response.isSuccessful || username.isBlank() || password.isBlank()) {
                    throw IOException("provision failed: HTTP ${response.code} ${body.take(120)}")
                }
                XtreamCredentials(username, password)
            }
        }

    private suspend fun <T> fetchList(
        hosts: List<String>,
        credentials: XtreamCredentials,
        action: String,
        itemClass: Class<T>,
    ): List<T> {
        // An empty host list fails at once, before any request is made.
        if (hosts.isEmpty()) throw IOException("xtream_hosts not configured")
        // TypeToken gives Gson the runtime List<T> type, so the items are built as itemClass
        // instead of generic maps.
        val type: Type = TypeToken.getParameterized(List::class.java, itemClass).type
        // Keeps the latest failure so the final exception can carry it.
        var lastError: Throwable? = null
        for (host in hosts) {
            // Each host gets up to ATTEMPTS_PER_HOST tries, but only a retryable error leads to a
            // second try.
            for (attempt in 0 until ATTEMPTS_PER_HOST) {
                try {
                    val body = get(host, credentials, action).trim()
                    // A blank body means no items, not an error.
                    if (body.isEmpty()) return emptyList()
                    val root = JsonParser.parseString(body)
                    // A list action answered with an object is an error. With auth 0 in user_info,
                    // the StreamException escapes the loop and no further host is tried; any other
                    // object moves on to the next host.
                    if (root.isJsonObject) {
                        val auth = runCatching {
                            root.asJsonObject.getAsJsonObject("user_info")?.get("auth")?.asInt
                        }.getOrNull()
                        if (auth == 0) throw StreamException("line rejected by panel")
                        throw IOException("unexpected response: ${body.take(120)}")
                    }
                    // asJsonArray throws IllegalStateException for a primitive or null root, and
                    // the RuntimeException branch then moves on to the next host.
                    val array: JsonArray = root.asJsonArray
                    // fromJson can return null, which becomes an empty list here.
                    return gson.fromJson<List<T>>(array, type).orEmpty()
                } catch (e: StreamException) {
                    throw e
                } catch (e: RetryableHostException) {
                    lastError = e
                    // The backoff grows linearly: 1.5 s after the first failure, 3 s after the
                    // second, and no wait after the third before the next host.
                    if (attempt < ATTEMPTS_PER_HOST - 1) delay(RETRY_DELAY_MS * (attempt + 1))
                } catch (e: IOException) {
                    lastError = e
                    // A plain IOException (network error, non-retryable code or unexpected object)
                    // gives up on this host without retrying.
                    break
                } catch (e: CancellationException) {
                    // Rethrown here because CancellationException is an IllegalStateException;
                    // otherwise the RuntimeException branch below would swallow it as a bad host.
                    throw e
                } catch (e: RuntimeException) {
                    // Malformed JSON from this host: try the next one.
                    lastError = e
                    break
                }
            }
        }
        // Every host has failed here. An IOException is rethrown as it is, and a RuntimeException
        // is wrapped, so callers only see IOException.
        throw lastError as? IOException ?: IOException("all Xtream hosts failed", lastError)
    }

    /**
     * Returns the trimmed value, or null when the field is absent, JSON null, an object or an
     * array.
     */
    private fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim()

    /**
     * Form encoding turns a space into + and / into %2F, so credentials stay within a single path
     * segment in streamUrl.
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    private companion object {
        const val ATTEMPTS_PER_HOST = 3
        const val RETRY_DELAY_MS = 1_500L
    }
}
