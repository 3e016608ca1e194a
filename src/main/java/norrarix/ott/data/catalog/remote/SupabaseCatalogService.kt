/*
 * Reads catalog tables (channels, packages, channel sources, audio sources, app config) over an
 * HTTP REST API and turns their JSON arrays into typed lists with Gson. Every read goes through
 * executeWithFailover, which builds the endpoint list from BackendConfig and drives tryOnce. The
 * Attempt that tryOnce returns decides whether to return, retry, move on or throw. Whole-table
 * reads go through getPaged, which walks offset pages until the server's exact row count is
 * reached. Lookups by key go through fetchByIds, which splits the ids into chunks fetched in
 * parallel. All network work runs on Dispatchers.IO.
 */
package norrarix.ott.data.catalog.remote

import app.core.BackendConfig
import app.core.Endpoint
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class SupabaseCatalogService(private val client: OkHttpClient) {

    internal val gson = Gson()

    /**
     * Gson sets the field by reflection, so updatedAt is null when the column is missing or JSON
     * null.
     */
    data class UpdatedAtRow(
        @SerializedName("updated_at")
        val updatedAt: String? = null
    )

    suspend fun fetchMaxUpdatedAt(config: BackendConfig, path: String): String? {
        val rows = withContext(Dispatchers.IO) {
            // Sorting descending with nulls last and taking one row yields the newest timestamp.
            // An empty table gives an empty array and so a null result.
            val body = executeWithFailover(config, path, "select=updated_at&order=updated_at.desc.nullslast&limit=1", false)
            gson.fromJson<List<UpdatedAtRow>>(
                body.text,
                TypeToken.getParameterized(List::class.java, UpdatedAtRow::class.java).type
            ).orEmpty()
        }
        // A blank timestamp is treated like no timestamp, so callers get null and not an empty
        // string they might send back as a filter.
        return rows.firstOrNull()?.updatedAt?.takeIf { it.isNotBlank() }
    }

    /**
     * Executes one REST read against the configured endpoints in order: the
     * primary endpoint first, then the fallback endpoint.
     *
     *  • Transient failures (HTTP codes in [RETRYABLE_HTTP], 429, I/O errors) are
     *    retried up to [ATTEMPTS_PER_ENDPOINT] times per endpoint with a fixed
     *    [RETRY_DELAY_MS] delay between attempts.
     *  • Any other HTTP error moves on to the next endpoint right away; exceptions
     *    that are not I/O errors are rethrown immediately.
     *  • When every endpoint has failed, [SupabaseUnavailableException] is thrown
     *    with the last error as its cause.
     */
    internal suspend fun executeWithFailover(
        config: BackendConfig,
        path: String,
        query: String,
        countRows: Boolean
    ): Body {
        // The primary endpoint is added first, so the loop below always tries it before the
        // fallback.
        val endpoints = buildList {
            if (config.primaryUrl.isNotBlank() && config.primaryKey.isNotBlank()) {
                add(Endpoint(config.primaryUrl, config.primaryKey))
            }
            // A fallback with no key of its own borrows the primary key. For example, a blank
            // fallbackKey with primaryKey "k1" gives Endpoint(fallbackUrl, "k1").
            val fallbackKey = config.fallbackKey.ifBlank { config.primaryKey }
            // A fallback URL equal to the primary is skipped, so the same server is not retried
            // twice under another name.
            if (config.fallbackUrl.isNotBlank()
                && fallbackKey.isNotBlank()
                && config.fallbackUrl != config.primaryUrl
            ) {
                add(Endpoint(config.fallbackUrl, fallbackKey))
            }
        }
        if (endpoints.isEmpty()) {
            throw SupabaseUnavailableException("No Supabase endpoint configured")
        }

        var lastError: Exception? = null
        for (endpoint in endpoints) {
            // With ATTEMPTS_PER_ENDPOINT = 2 and two endpoints, the worst case is four requests
            // and two 400 ms waits.
            for (attemptIndex in 0 until ATTEMPTS_PER_ENDPOINT) {
                when (val outcome = tryOnce(endpoint, path, query, countRows)) {
                    is Attempt.Success -> return outcome.body
                    is Attempt.Retry -> {
                        lastError = outcome.error
                        // No delay follows the last attempt on an endpoint, so moving to the next
                        // endpoint starts at once.
                        if (attemptIndex < ATTEMPTS_PER_ENDPOINT - 1) delay(RETRY_DELAY_MS)
                    }
                    is Attempt.EndpointDown -> {
                        lastError = outcome.error
                        // This break leaves only the attempt loop, so the outer loop still moves
                        // on to the next endpoint.
                        break
                    }
                    is Attempt.Fatal -> throw outcome.error
                }
            }
        }
        throw SupabaseUnavailableException(
            "All Supabase endpoints failed for $path: ${lastError?.message}",
            lastError
        )
    }

    /**
     * The type is reified so that TypeToken can build List<T> at runtime. Without it, Gson would
     * produce generic maps instead of T.
     */
    private suspend inline fun <reified T> getList(config: BackendConfig, path: String, query: String): List<T> =
        withContext(Dispatchers.IO) {
            val raw = executeWithFailover(config, path, query, countRows = false).text
            gson.fromJson<List<T>>(
                raw,
                TypeToken.getParameterized(List::class.java, T::class.java).type
            ).orEmpty()
        }

    private fun tryOnce(
        endpoint: Endpoint,
        path: String,
        query: String,
        collectTotal: Boolean
    ): Attempt {
        return try {
            val request = Request.Builder().apply {
                // path and query go into the URL as given. Callers must URL-encode any values they
                // place in the query.
                url("${endpoint.url}/rest/v1/$path?$query")
                header("apikey", endpoint.key)
                header("Authorization", "Bearer ${endpoint.key}")
                header("Accept", "application/json")
                // Only paged reads ask for an exact count, because only getPaged reads Body.total.
                if (collectTotal) header("Prefer", "count=exact")
                get()
            }.build()

            // use closes the response on every path. The return inside it exits tryOnce directly,
            // since use is inline.
            client.newCall(request).execute().use { response ->
                val code = response.code
                if (response.isSuccessful) {
                    // An empty body becomes "[]", so Gson parses it as an empty list rather than
                    // null.
                    val text = response.body?.string().orEmpty().ifBlank { "[]" }
                    // A header such as "0-999/2500" gives 2500. A total of "*" fails toLongOrNull
                    // and gives null.
                    val total = response.header("Content-Range")
                        ?.substringAfter('/')
                        ?.toLongOrNull()
                    return Attempt.Success(Body(text, total))
                } else {
                    // 429 counts as transient next to the 5xx codes, so it is retried on the same
                    // endpoint. Other codes, such as 401 or 404, abandon that endpoint.
                    val transient = code in RETRYABLE_HTTP || code == 429
                    val cause = IOException("HTTP $code from ${endpoint.url} ($path)")
                    if (transient) Attempt.Retry(cause)
                    else {
                        // Reading the error body can itself fail, so runCatching keeps that
                        // failure from replacing the HTTP error. Only the first 180 characters go
                        // into the message.
                        val errorText = runCatching { response.body?.string() }.getOrNull().orEmpty()
                        Attempt.EndpointDown(IOException("HTTP $code from ${endpoint.url} ($path): ${errorText.take(180)}"))
                    }
                }
            }
        } catch (e: Exception) {
            // IOException / SocketTimeoutException / UnknownHostException
            // / ConnectException are all considered transient; anything else
            // is fatal.
            if (isTransient(e)) Attempt.Retry(e) else Attempt.Fatal(e)
        }
    }

    private fun isTransient(t: Throwable): Boolean = when (t) {
        is SocketTimeoutException,
        is ConnectException,
        is UnknownHostException,
        is IOException -> true
        else           -> false
    }

    /**
     * Tells tryOnce's four outcomes apart so that executeWithFailover can handle each case in one
     * exhaustive when.
     */
    private sealed interface Attempt {
        data class Success(val body: Body) : Attempt
        data class Retry(val error: Exception) : Attempt
        data class EndpointDown(val error: Exception) : Attempt
        data class Fatal(val error: Exception) : Attempt
    }

    /**
     * A non-blank since returns only rows updated strictly after it; null or blank reads the whole
     * table.
     */
    suspend fun fetchChannels(config: BackendConfig, since: String?): List<SupaChannel> =
        getPaged(config, "channels", "select=*&order=sort_order.asc,channel_number.asc,name.asc,id.asc", since)

    suspend fun fetchPackages(config: BackendConfig, since: String?): List<SupaPackage> =
        getPaged(config, "packages", "select=*&order=sort_order.asc,name.asc,id.asc", since)

    suspend fun fetchChannelSources(config: BackendConfig, since: String?): List<SupaChannelSource> =
        getPaged(config, "channel_sources", "select=*&order=channel_id.asc,sort_order.asc,name.asc,id.asc", since)

    /**
     * The ordering applies within each chunk only. fetchByIds concatenates chunk results in chunk
     * order, so the combined list is not globally sorted.
     */
    suspend fun fetchChannelSourcesForChannels(
        config: BackendConfig,
        channelIds: Collection<String>
    ): List<SupaChannelSource> =
        fetchByIds<SupaChannelSource>(
            config = config,
            path = "channel_sources",
            baseQuery = "select=*&order=channel_id.asc,sort_order.asc,name.asc,id.asc",
            column = "channel_id",
            ids = channelIds
        )

    suspend fun fetchChannelsForPackages(
        config: BackendConfig,
        packageIds: Collection<String>
    ): List<SupaChannel> =
        fetchByIds<SupaChannel>(
            config = config,
            path = "channels",
            baseQuery = "select=*&order=sort_order.asc,channel_number.asc,name.asc,id.asc",
            column = "package_id",
            ids = packageIds
        )

    suspend fun fetchAudioSources(config: BackendConfig, since: String?): List<SupaAudioSource> =
        getPaged(config, "audio_sources", "select=*&order=sort_order.asc,name.asc,id.asc", since)

    /**
     * Only the newest row by updated_at is read, and null is returned when the table is empty.
     */
    suspend fun fetchAppConfig(config: BackendConfig): SupaAppConfig? = withContext(Dispatchers.IO) {
        val raw = executeWithFailover(
            config = config,
            path = "app_config",
            query = "select=data_version,maintenance_mode,updated_at&order=updated_at.desc.nullslast&limit=1",
            countRows = false
        ).text
        gson.fromJson<List<SupaAppConfig>>(
            raw,
            TypeToken.getParameterized(List::class.java, SupaAppConfig::class.java).type
        ).orEmpty().firstOrNull()
    }

    /**
     * total holds the row count parsed from Content-Range. It is null when the header is absent or
     * unparseable.
     */
    internal class Body(val text: String, val total: Long?)

    private suspend inline fun <reified T> getPaged(
        config: BackendConfig,
        path: String,
        baseQuery: String,
        updatedAt: String?
    ): List<T> = withContext(Dispatchers.IO) {
        val out = ArrayList<T>()
        var offset = 0
        while (true) {
            val query = buildString {
                append(baseQuery)
                // The timestamp is URL-encoded so that characters such as ':' and '+' reach the
                // server unchanged.
                if (!updatedAt.isNullOrBlank()) {
                    append("&updated_at=gt.")
                    append(URLEncoder.encode(updatedAt, "UTF-8"))
                }
                append("&limit=").append(PAGE_SIZE)
                append("&offset=").append(offset)
            }
            // Each page is fetched with its own failover and retries. A failure on any page
            // throws, and rows gathered so far are discarded.
            val page = getPage<T>(config, path, query)
            out += page.first
            // An empty page ends the loop even when no total was returned, so a missing count
            // cannot loop forever.
            if (page.first.isEmpty()) break
            offset += page.first.size
            val total = page.second
            // With total 2500 and PAGE_SIZE 1000, offsets go 0, 1000, 2000. After the third page,
            // offset is 2500 and the loop stops without a fourth request.
            if (total != null && offset >= total) break
            if (out.size > MAX_ROWS) break
        }
        out
    }

    private suspend inline fun <reified T> getPage(config: BackendConfig, path: String, query: String): Pair<List<T>, Long?> {
        return withContext(Dispatchers.IO) {
            val body = executeWithFailover(config, path, query, countRows = true)
            gson.fromJson<List<T>>(
                body.text,
                TypeToken.getParameterized(List::class.java, T::class.java).type
            ).orEmpty() to body.total
        }
    }

    private suspend inline fun <reified T> fetchByIds(
        config: BackendConfig,
        path: String,
        baseQuery: String,
        column: String,
        ids: Collection<String>
    ): List<T> {
        // Returning early skips the coroutine scope and the HTTP call for an empty set of ids.
        if (ids.isEmpty()) return emptyList()
        val permits = Semaphore(MAX_PARALLEL)
        return coroutineScope {
            // Duplicate ids are dropped before chunking. With 200 distinct ids and IDS_PER_REQUEST
            // 80, three requests of 80, 80 and 40 ids are made.
            ids.distinct().chunked(IDS_PER_REQUEST).map { chunk ->
                async {
                    // The semaphore allows at most MAX_PARALLEL requests at once, while every
                    // chunk still gets its own coroutine.
                    permits.withPermit {
                        val query = buildString {
                            append(baseQuery)
                            // The result looks like channel_id=in.(...). If one chunk fails,
                            // coroutineScope cancels the other chunks and rethrows.
                            append("&").append(column).append("=in.").append(inList(ids = chunk))
                        }
                        getList<T>(config, path, query)
                    }
                }
            }.awaitAll().flatten()
        }
    }

    /**
     * Each id is wrapped in double quotes, with backslashes and quotes escaped, so commas or
     * parentheses inside an id cannot split the list. For example, a"b and c become ("a\"b","c")
     * before the whole list is URL-encoded.
     */
    internal fun inList(ids: List<String>): String {
        val quoted = ids.joinToString(",", prefix = "(", postfix = ")") { id ->
            "\"" + id.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
        }
        return URLEncoder.encode(quoted, "UTF-8")
    }

    private companion object {
        const val TAG = "SupabaseCatalog"

        /** Per-request retry budget against a single endpoint. */
        const val ATTEMPTS_PER_ENDPOINT = 2
        /**
         * Fixed pause between attempts on one endpoint. It does not grow with each retry.
         */
        const val RETRY_DELAY_MS = 400L

        /**
         * Status codes retried on the same endpoint, along with 429, which tryOnce checks
         * separately.
         */
        val RETRYABLE_HTTP = setOf(500, 502, 503, 504)

        /**
         * Sent as limit. The server may return fewer rows per page, and the offset advances by the
         * rows actually received.
         */
        const val PAGE_SIZE = 1000
        const val IDS_PER_REQUEST = 80
        const val MAX_PARALLEL = 4
        /**
         * The check runs after a page is added, so the result can exceed this limit by up to one
         * page.
         */
        const val MAX_ROWS = 100_000
    }
}
