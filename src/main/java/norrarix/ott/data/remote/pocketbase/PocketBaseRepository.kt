/*
 * Talks to one or more PocketBase servers over HTTPS for the app's package, channel, audio and
 * viewer-presence data, all through one object with shared mutable state. Every REST call goes
 * through executeWithFailover, which puts the last working server first, attaches the cached auth
 * token, refreshes that token once on 401/403 and moves to the next server on connection errors or
 * HTTP 500/502/503/504. fetchAll builds on it to read every page of a collection, and the domain
 * helpers call it with fixed filters and sorts. Viewer presence is handled as heartbeat records
 * that are created, touched, counted by update time and purged, while a separate long-lived SSE
 * client streams realtime events. The cached token and the last working base URL are volatile
 * fields that these calls read and write from any thread.
 */
package norrarix.ott.data.remote.pocketbase

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import norrarix.ott.di.PrimeOttPinning
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import app.core.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PocketBaseRepository {

    /**
     * One instance handles every request and response body here, both encoding maps to JSON and
     * decoding into Pb* classes and JsonObject.
     */
    internal val gson = Gson()

    // Pinning + pools
    internal val client: OkHttpClient by lazy {
        // Built on first use, with 20 s to connect and 30 s between reads, and the certificate
        // pins apply to every request made through it.
        val nm = OkHttpClient.Builder()
        nm.connectTimeout(20L, TimeUnit.SECONDS)
        nm.readTimeout(30L, TimeUnit.SECONDS)
        nm.certificatePinner(PrimeOttPinning.pins)
        nm.build()
    }

    /** Client for Realtime SSE: no read timeout, capped requests and idle connections. */
    private val sseClient: OkHttpClient by lazy {
        // Kept apart from the REST client because an SSE stream stays open indefinitely and must
        // not hit a read timeout.
        val nm = OkHttpClient.Builder()
        nm.connectTimeout(15L, TimeUnit.SECONDS)
        // Zero disables the read timeout, so a quiet stream is not torn down while it waits for
        // the next event.
        nm.readTimeout(0L, TimeUnit.MILLISECONDS)
        nm.certificatePinner(PrimeOttPinning.pins)
        // This dispatcher allows at most 10 concurrent calls on this client, and the pool below
        // keeps up to 10 idle connections for 5 minutes.
        val dispatcher = Dispatcher()
        dispatcher.maxRequests = 10
        nm.dispatcher(dispatcher)
        nm.connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
        nm.build()
    }

    // Cached auth token (refreshed on 401/403)
    @Volatile private var authToken: String? = null
    /**
     * Set by executeWithFailover when a response without a failover code arrives, so later calls
     * and currentBaseUrl start from the server that last answered.
     */
    @Volatile private var activeBaseUrl: String? = null

    private const val TAG = "PocketBase"
    private const val AUTH_COLLECTION = "app_client"

    /** Last working base URL, else the first configured one. */
    internal fun currentBaseUrl(): String {
        // Used by the realtime calls, which skip failover and so only ever reach this one URL.
        activeBaseUrl?.let { return it }
        val urls = AppConfig.pocketbaseUrls
        // When no URLs are configured, the stored preference value is used instead.
        return urls.firstOrNull()
            ?: AppConfig.preferences.getString("pocketbase_url").trimEnd(*charArrayOf())
    }

    // ── Auth ──

    internal fun apiCollectionsBase(baseUrl: String): String =
        "${baseUrl.trimEnd(*charArrayOf())}/api/collections"

    internal suspend fun ensureAuthToken(forceRefresh: Boolean = false): String? {
        // Without forceRefresh, a cached token is returned with no network call;
        // executeWithFailover passes forceRefresh to replace a token after a 401/403.
        if (!forceRefresh) authToken?.let { return it }

        val prefs = AppConfig.preferences
        val email = prefs.getString("pocketbase_auth_email")
        val password = prefs.getString("pocketbase_auth_password")
        // Missing credentials give null, and callers then send requests without an Authorization
        // header.
        if (email.isBlank() || password.isBlank()) return null

        return try {
            val body = mapOf("identity" to email, "password" to password)
            val json = gson.toJson(body)
            val requestBody = json.toRequestBody("application/json".toMediaType())

            // needsAuth = false keeps this login from calling ensureAuthToken again, which avoids
            // recursion while still using server failover.
            val response = executeWithFailover(needsAuth = false) { baseUrl, _ ->
                val url = "${apiCollectionsBase(baseUrl)}/$AUTH_COLLECTION/auth-with-password"
                val builder = Request.Builder()
                builder.url(url)
                builder.post(requestBody)
                builder.build()
            }

            response.use { resp ->
                if (resp.isSuccessful) {
                    // Because use is inline, this return leaves ensureAuthToken itself with null,
                    // and the cached token keeps its previous value.
                    val bodyStr = resp.body?.string() ?: return null
                    val authResp = gson.fromJson(bodyStr, PbAuthResponse::class.java)
                    // A blank token is stored as null, so the next call logs in again instead of
                    // reusing an empty value.
                    val token = authResp.token.ifBlank { null }
                    authToken = token
                    token
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // Any failure, including every server being down, becomes null rather than an
            // exception.
            null
        }
    }

    /** Servers to try, the last working one first. */
    private fun serverCandidates(): List<String> {
        // The configured list is read on every call, so changes to AppConfig.pocketbaseUrls apply
        // to the next request.
        val all = AppConfig.pocketbaseUrls
        val first = activeBaseUrl
        return when {
            all.isEmpty() -> emptyList()
            first == null -> all
            // Example: with [A, B, C] and B last working, the order becomes [B, A, C]; an active
            // URL that is no longer in the list is ignored.
            first in all -> listOf(first) + all.filter { it != first }
            else -> all
        }
    }

    /**
     * Only these codes move on to the next server; every other status, 4xx included, goes back to
     * the caller unchanged.
     */
    private fun isFailoverHttpCode(code: Int): Boolean =
        code == 500 || code == 502 || code == 503 || code == 504

    /**
     * Any IOException counts here, the three named subtypes included; other exceptions are not
     * treated as connection failures.
     */
    private fun isConnectionFailure(t: Throwable): Boolean = when (t) {
        is SocketTimeoutException,
        is ConnectException,
        is UnknownHostException,
        is java.io.IOException -> true
        else -> false
    }

    /**
     * Executes a request with:
     * 1. Server failover — tries each URL in order on connection error or HTTP 500/502/503/504.
     * 2. Auth refresh — on 401/403 refreshes token and retries once per server.
     */
    internal suspend fun executeWithFailover(
        needsAuth: Boolean = true,
        buildRequest: (baseUrl: String, token: String?) -> Request
    ): Response {
        // An empty list means no server is configured at all, and that is reported as an
        // IOException, the same as a network failure.
        val servers = serverCandidates()
        if (servers.isEmpty()) throw IOException("No PocketBase URL configured")

        var lastFailure: Exception? = null
        // Example: if A answers 503 and B answers 200, A's response is closed and recorded, then
        // B's is returned and B becomes activeBaseUrl.
        for ((index, baseUrl) in servers.withIndex()) {
            val isLast = index == servers.lastIndex
            try {
                // After the first successful login the token comes from the cache, so this step
                // usually makes no extra request.
                val token = if (needsAuth) ensureAuthToken() else null
                var response = client.newCall(buildRequest(baseUrl, token)).execute()

                // A 401/403 gets exactly one retry on the same server with a freshly fetched
                // token; if the retry also fails, its response goes through the checks below
                // unchanged.
                if (needsAuth && !response.isSuccessful &&
                    (response.code == 401 || response.code == 403)) {
                    // The first response is closed before the retry so its connection is released.
                    response.close()
                    val newToken = ensureAuthToken(forceRefresh = true)
                    response = client.newCall(buildRequest(baseUrl, newToken)).execute()
                }

                // On the last server a 5xx response is not retried; it is returned, and the caller
                // sees its status code.
                if (isFailoverHttpCode(response.code) && !isLast) {
                    response.close()
                    lastFailure = IOException("HTTP ${response.code} from $baseUrl")
                    continue
                }

                // A 5xx returned from the last server does not replace activeBaseUrl, so the
                // earlier working server stays first.
                if (!isFailoverHttpCode(response.code) && baseUrl != activeBaseUrl) {
                    activeBaseUrl = baseUrl
                }
                return response
            } catch (e: Exception) {
                // Exceptions that are not connection failures, and any exception on the last
                // server, propagate at once; connection failures on earlier servers are recorded
                // and the loop moves on.
                if (!isConnectionFailure(e) || isLast) throw e
                lastFailure = e
            }
        }
        throw lastFailure ?: IOException("All PocketBase servers failed")
    }

    // ── Fetch All (paginated) ──

    private suspend inline fun <reified T> fetchAll(
        collection: String,
        filter: String = "",
        sort: String = "",
        perPage: Int = 500
    ): List<T> = withContext(Dispatchers.IO) {
        // Items from all pages collect here in page order, each one decoded by Gson into T.
        val items = ArrayList<T>()
        var page = 1
        while (true) {
            // Each page is a separate failover call, so pages can come from different servers if
            // one fails partway through.
            val response = executeWithFailover { baseUrl, token ->
                val builder = Request.Builder()
                builder.url(buildUrl(baseUrl, collection, filter, sort, perPage, page))
                if (token != null) builder.header("Authorization", token)
                builder.build()
            }
            // A non-2xx page stops the whole fetch with an IOException and discards the pages
            // already read; a missing body ends the loop and keeps what was gathered.
            val json = response.use { resp ->
                if (!resp.isSuccessful) throw IOException("HTTP ${resp.code} from $collection")
                resp.body?.string()
            } ?: break
            // A null parse result, such as for an empty body, also stops the paging.
            val root = gson.fromJson(json, JsonObject::class.java) ?: break
            root.getAsJsonArray("items")?.forEach { items.add(gson.fromJson(it, T::class.java)) }
            // If the response has no totalPages, the current page counts as the last. Example:
            // totalPages 3 reads pages 1, 2 and 3, then stops.
            val totalPages = root.get("totalPages")?.asInt ?: page
            if (page >= totalPages) break
            page++
        }
        items
    }

    internal fun buildUrl(
        baseUrl: String,
        collection: String,
        filter: String,
        sort: String,
        perPage: Int,
        page: Int
    ): String {
        // page and perPage are inserted as plain numbers; only filter and sort are URL-encoded,
        // and each is left out of the URL when blank.
        val builder = StringBuilder(
            "${apiCollectionsBase(baseUrl)}/$collection/records?page=$page&perPage=$perPage"
        )
        if (filter.isNotBlank()) {
            builder.append("&filter=" + URLEncoder.encode(filter, "UTF-8"))
        }
        if (sort.isNotBlank()) {
            builder.append("&sort=" + URLEncoder.encode(sort, "UTF-8"))
        }
        return builder.toString()
    }

    /** Formats UTC "now" minus an optional ms offset. */
    internal fun pbNowString(minusMs: Long = 0): String {
        // minusMs moves the instant back, so 60000 gives the time one minute ago; filters compare
        // this string against the record's updated field.
        val t = java.util.Date(System.currentTimeMillis() - minusMs)
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'", java.util.Locale.US)
        // The pattern ends in a literal Z, so the clock time has to be UTC for that suffix to
        // hold.
        fmt.timeZone = java.util.TimeZone.getTimeZone("UTC")
        return fmt.format(t)
    }

    // ── Domain Helpers ──

    suspend fun getPackages(): List<PbPackage> =
        fetchAll("packages", "active=true", "sort_order")

    /**
     * Single quotes in the id are backslash-escaped so the id stays inside the quoted filter
     * value.
     */
    suspend fun getChannels(packageId: String): List<PbChannel> =
        fetchAll(
            "channels",
            "active=true && package='${packageId.replace("'", "\\'")}'",
            "sort_order,channel_number"
        )

    /**
     * Sources are fetched 50 per page with no sort.
     */
    suspend fun getChannelSources(channelId: String): List<PbChannelSource> =
        fetchAll("channel_sources", "(channel='${channelId.replace("'", "\\'")}')", "", 50)

    suspend fun getAudioSources(): List<PbAudioSource> =
        fetchAll("audio_sources", "active=true", "sort_order")

    suspend fun getPremiumChannels(): List<PbPremiumChannel> =
        fetchAll("premium_channels", "active=true", "name")

    /** Creates a viewer record for the channel and returns its id. */
    suspend fun createViewerHeartbeat(channelId: String, sessionId: String): String? = withContext(Dispatchers.IO) {
        try {
            // The record id in the response is what the update and delete calls take later.
            val json = gson.toJson(mapOf("channel" to channelId, "session_id" to sessionId))
            val requestBody = json.toRequestBody("application/json".toMediaType())
            val response = executeWithFailover { baseUrl, token ->
                val builder = Request.Builder()
                builder.url("${apiCollectionsBase(baseUrl)}/channel_viewers/records")
                if (token != null) builder.header("Authorization", token)
                builder.post(requestBody)
                builder.build()
            }
            response.use { resp ->
                val bodyStr = if (resp.isSuccessful) resp.body?.string() else null
                // Returns null for a non-2xx status, an empty body or a body without an id, the
                // same as when an exception is thrown.
                bodyStr?.let { gson.fromJson(it, JsonObject::class.java)?.get("id")?.asString }
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Touches the viewer record so it counts as live. */
    suspend fun updateViewerHeartbeat(recordId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // The empty JSON object sets no field values; the result is only whether the server
            // answered 2xx, and any exception maps to false.
            val requestBody = "{}".toRequestBody("application/json".toMediaType())
            executeWithFailover { baseUrl, token ->
                val builder = Request.Builder()
                builder.url("${apiCollectionsBase(baseUrl)}/channel_viewers/records/$recordId")
                if (token != null) builder.header("Authorization", token)
                builder.patch(requestBody)
                builder.build()
            }.use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }

    suspend fun deleteViewerHeartbeat(recordId: String) {
        withContext(Dispatchers.IO) {
            try {
                // The response is closed without being read, so non-2xx statuses are ignored the
                // same way exceptions are.
                executeWithFailover { baseUrl, token ->
                    val builder = Request.Builder()
                    builder.url("${apiCollectionsBase(baseUrl)}/channel_viewers/records/$recordId")
                    if (token != null) builder.header("Authorization", token)
                    builder.delete()
                    builder.build()
                }.close()
            } catch (e: Exception) {
                // Best effort.
            }
        }
    }

    /** Counts viewer records of the channel updated within the threshold. */
    suspend fun getLiveViewerCount(channelId: String, staleThresholdMs: Long): Int = withContext(Dispatchers.IO) {
        // Example: a threshold of 30000 ms counts only records updated at or after 30 seconds
        // before now.
        val since = pbNowString(staleThresholdMs)
        try {
            // The count is the number of records fetched across all pages, so every matching
            // record is downloaded, and any failure reports 0.
            fetchAll<JsonObject>(
                "channel_viewers",
                "channel='${channelId.replace("'", "\\'")}' && updated>='$since'"
            ).size
        } catch (e: Exception) {
            0
        }
    }

    /** Deletes viewer records of the channel older than the threshold. */
    suspend fun purgeStaleViewers(channelId: String, staleThresholdMs: Long) {
        withContext(Dispatchers.IO) {
            val cutoff = pbNowString(staleThresholdMs)
            try {
                // Records are deleted one at a time, each through its own failover call; a failed
                // fetch stops the purge, while delete failures are absorbed inside
                // deleteViewerHeartbeat.
                fetchAll<JsonObject>(
                    "channel_viewers",
                    "channel='${channelId.replace("'", "\\'")}' && updated<'$cutoff'"
                ).forEach { record ->
                    record.get("id")?.asString?.let { deleteViewerHeartbeat(it) }
                }
            } catch (e: Exception) {
                // Best effort.
            }
        }
    }

    /** Subscribes the realtime client to a topic once the SSE connection has a client id. */
    internal suspend fun registerRealtimeSubscription(clientId: String, topic: String) {
        withContext(Dispatchers.IO) {
            // Registers exactly one topic for the given client id, and the request carries no
            // Authorization header.
            val json = gson.toJson(mapOf("clientId" to clientId, "subscriptions" to listOf(topic)))
            val builder = Request.Builder()
            builder.url(currentBaseUrl() + "/api/realtime")
            builder.post(json.toRequestBody("application/json".toMediaType()))
            // Only an exception fails this call; a non-2xx response is closed without being
            // checked.
            client.newCall(builder.build()).execute().close()
        }
    }

    /** Opens a realtime SSE connection that calls [onChange] on viewer changes of the channel. */
    fun subscribeToChannelViewersPresence(channelId: String, onChange: () -> Unit): EventSource? {
        return runCatching {
            // Uses currentBaseUrl directly, so the stream and its registration go to the last
            // working server, or else the first configured one, with no failover.
            val url = currentBaseUrl() + "/api/realtime"
            val collection = "channel_viewers"
            val listener = object : EventSourceListener() {
                override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                    // The PB_CONNECT event carries the clientId, and registration waits for this
                    // event because it needs that id.
                    if (type == "PB_CONNECT") {
                        val clientId = gson.fromJson(data, JsonObject::class.java)
                            ?.get("clientId")?.asString ?: return
                        // A failed registration closes the stream rather than leaving it connected
                        // without a subscription.
                        suspend { this@PocketBaseRepository.registerRealtimeSubscription(clientId, collection) }
                            .startCoroutine(Continuation(EmptyCoroutineContext) { it.onFailure { eventSource.cancel() } })
                    } else if (data.contains(channelId)) {
                        // Any other event whose raw data contains the channel id text triggers
                        // onChange without JSON parsing, and onChange runs on the thread that
                        // delivers the event.
                        onChange()
                    }
                }
            }
            val builder = Request.Builder()
            builder.url(url)
            val request = builder.build()
            // The connection opens asynchronously on sseClient, and the caller owns the returned
            // EventSource and cancels it to stop the stream; runCatching turns a failure to build
            // the request, such as a malformed URL, into null.
            EventSources.createFactory(sseClient).newEventSource(request, listener)
        }.getOrNull()
    }
}
