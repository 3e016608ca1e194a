/*
 * Downloads user playlists from M3U URLs, Xtream player APIs and Stalker MAC portals, turns them
 * into LoadedPlaylist groups and channels, and stores the result as JSON files under filesDir.
 * load hands the work to LoadPlaylistAction on the IO dispatcher. The Stalker path first
 * handshakes for a token, keeps the session in stalkerSessions by playlist id, and then fetches
 * channels with that endpoint and token. Large channel lists are read with gson's streaming
 * JsonReader, while smaller replies go through getJson or stalkerGetJson, which map HTTP and parse
 * failures onto PlaylistErrorCode values. Two OkHttp clients share one setup: client for
 * downloads, and probeClient with shorter timeouts for handshakes.
 */
package norrarix.ott.data.catalog.user

import android.content.Context
import app.core.PlaylistErrorCode
import app.core.PlaylistException
import app.core.RawStalkerChannel
import app.core.RawXtreamChannel
import app.core.StalkerSession
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches user playlists (M3U, Xtream, Stalker/MAC portals) and normalizes them into [LoadedPlaylist].
 * Loaded playlists can be cached as JSON files in filesDir.
 */
@Singleton
class UserPlaylistLoader @Inject constructor(
    @ApplicationContext private val context: Context,
    baseClient: OkHttpClient,
) {
    /**
     * One Gson instance serves both writeCache and readCache, so both sides use the same default
     * field mapping of LoadedPlaylist.
     */
    private val gson = Gson()

    /** Background scope on the IO dispatcher; a [SupervisorJob] so one failed job can't cancel the others. */
    internal val cacheScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Client for playlist and channel-list downloads, with its own connection pool. */
    private val client: OkHttpClient = baseClient.newBuilder().apply {
        // Up to 12 idle connections are kept for 60 seconds each, so repeated calls to the same
        // portal or API can reuse their sockets.
        connectionPool(ConnectionPool(12, 60, TimeUnit.SECONDS))
        connectTimeout(8, TimeUnit.SECONDS)
        // The long read and write timeouts leave room for large channel lists that arrive slowly.
        readTimeout(60, TimeUnit.SECONDS)
        writeTimeout(120, TimeUnit.SECONDS)
    }.build()

    /** Short-timeout client for probes such as the Stalker handshake. */
    val probeClient: OkHttpClient = client.newBuilder().apply {
        // Built from client, so it keeps client's connection pool and other settings and changes
        // only these three timeouts; an endpoint that is down costs at most about 5 seconds to
        // connect.
        connectTimeout(5, TimeUnit.SECONDS)
        readTimeout(8, TimeUnit.SECONDS)
        writeTimeout(12, TimeUnit.SECONDS)
    }.build()

    /** Stalker sessions established so far. */
    val stalkerSessions = ConcurrentHashMap<String, StalkerSession>()

    /** Fetch + parse a playlist (LoadedPlaylist). */
    suspend fun load(playlist: UserPlaylist): LoadedPlaylist = withContext(Dispatchers.IO) {
        // The action gets this loader, so it can call the public fetch and cache helpers; the
        // trailing () runs it.
        LoadPlaylistAction(this@UserPlaylistLoader, playlist)()
    }

    /**
     * The first version of [load], kept: it dispatches on the source type to this class's own private
     * loaders. [load] takes LoadPlaylistAction, the fuller copy of the same job (account checks, expiry,
     * the no-channels failure and the cache write).
     */
    private suspend fun loadBySourceType(playlist: UserPlaylist): LoadedPlaylist = withContext(Dispatchers.IO) {
        // M3U_PLUS and M3U share one parser; the two XMLTV types carry only EPG data, so error()
        // throws IllegalStateException for them.
        when (playlist.sourceType) {
            PlaylistSourceType.M3U_PLUS -> loadM3u(playlist)
            PlaylistSourceType.M3U -> loadM3u(playlist)
            PlaylistSourceType.XTREAM -> loadXtream(playlist)
            PlaylistSourceType.STALKER -> loadMac(playlist)
            PlaylistSourceType.XMLTV_URL, PlaylistSourceType.XMLTV_GZ ->
                error("UserPlaylistLoader.load() called for EPG-only source type ${playlist.sourceType} (${playlist.id})")
        }
    }

    /** Turns a channel's Stalker `cmd` into a playable URL. */
    suspend fun resolveStalkerLink(
        playlist: UserPlaylist,
        cachedEndpoint: String?,
        cmd: String,
    ): String = withContext(Dispatchers.IO) {
        stripStalkerCmdPrefix(cmd)
    }

    /** Streams the channel list of a Stalker portal endpoint. */
    suspend fun fetchStalkerChannelsFast(
        endpoint: String,
        mac: String,
        token: String,
        referer: String,
    ): List<RawStalkerChannel> = coroutineScope {
        // coroutineScope does not switch threads, so this blocking read runs on the caller's
        // dispatcher, and an IOException from the stream reaches the caller.
        streamStalkerChannels(endpoint, mac, token, referer)
    }

    /**
     * The handshake runs first because the channel request needs the token and endpoint that it
     * returns.
     */
    private suspend fun loadMac(p: UserPlaylist): LoadedPlaylist = coroutineScope {
        val portalBase = p.url.trim()
        val session = establishStalkerSession(portalBase, p.mac, null)
        // The session is stored before the channel fetch, so it stays in the map even when the
        // fetch below fails.
        stalkerSessions[p.id] = session
        val raw = fetchStalkerChannelsFast(session.endpoint, p.mac, session.token, stalkerRefererFor(portalBase))
        // LinkedHashMap keeps groups in the order their first channel appears.
        val groups = LinkedHashMap<String, LoadedPlaylist.Group>()
        val channels = raw.map { channel ->
            val groupId = channel.genreId.ifBlank { OTHER_GROUP_ID }
            val group = groups.getOrPut(groupId) {
                LoadedPlaylist.Group(groupId, if (groupId == OTHER_GROUP_ID) OTHER_GROUP_NAME else groupId)
            }
            // The cmd is kept with its player prefix stripped, and the channel carries the MAG
            // User-Agent that the portal requests also use.
            LoadedPlaylist.Channel(channel.id, group.id, channel.name, channel.logo,
                listOf(stripStalkerCmdPrefix(channel.cmd)), STALKER_UA, null)
        }
        LoadedPlaylist(p.id, System.currentTimeMillis(), groups.values.toList(), channels)
    }

    private suspend fun loadXtream(p: UserPlaylist): LoadedPlaylist = coroutineScope {
        // p.url is passed as-is as the URL of the stream array.
        val streams = streamXtreamChannels(p.url.trim())
        val groups = LinkedHashMap<String, LoadedPlaylist.Group>()
        val channels = streams.map { stream ->
            val groupId = stream.categoryId.ifBlank { OTHER_GROUP_ID }
            val group = groups.getOrPut(groupId) {
                LoadedPlaylist.Group(groupId, if (groupId == OTHER_GROUP_ID) OTHER_GROUP_NAME else groupId)
            }
            // The stream id fills both the channel id and the channel's only urls entry.
            LoadedPlaylist.Channel(stream.streamId, group.id, stream.name, stream.icon,
                listOf(stream.streamId), null, null)
        }
        LoadedPlaylist(p.id, System.currentTimeMillis(), groups.values.toList(), channels)
    }

    /** player_api.php without an action: the account object, or null when the reply is no object. */
    fun fetchXtreamAccount(base: String, cred: String): JsonObject? =
        getJson("$base/player_api.php?$cred") as? JsonObject

    /** Live categories; any failure yields no categories. */
    fun fetchLiveCategories(base: String, cred: String): List<JsonObject> = runCatching {
        (getJson("$base/player_api.php?$cred&action=get_live_categories") as? JsonArray)
            ?.mapNotNull { it as? JsonObject }.orEmpty()
    }.getOrElse { emptyList() }

    /**
     * cred is inserted into the query verbatim, so the caller must pass it already URL-encoded.
     */
    fun fetchXtreamChannels(base: String, cred: String): List<RawXtreamChannel> =
        streamXtreamChannels("$base/player_api.php?$cred&action=get_live_streams")

    /** Account end date of a Stalker portal in epoch seconds; 0 when unknown. */
    fun fetchStalkerExpiry(endpoint: String, mac: String, token: String, referer: String): Long = runCatching {
        // Only the "js" object of the reply is read; a missing or non-object "js" gives 0.
        val js = (stalkerGetJson("$endpoint?type=account_info&action=get_main_info&JsHttpRequest=1-xml", mac, token, referer) as? JsonObject)
            ?.get("js")?.takeIf { it.isJsonObject }?.asJsonObject ?: return@runCatching 0L
        // When end_date is blank, the "phone" field is parsed instead; any exception along the way
        // also gives 0.
        parseStalkerExpiry(js.str("end_date").ifBlank { js.str("phone") })
    }.getOrDefault(0L)

    /**
     * Delegates to FetchStalkerGenres, which gets this loader for its requests.
     */
    suspend fun fetchStalkerGenres(endpoint: String, mac: String, token: String, referer: String): List<LoadedPlaylist.Group> =
        FetchStalkerGenres(this, endpoint, mac, token, referer)()

    /** All channels in one streamed list; when that gives none, page by page. */
    suspend fun fetchStalkerChannels(endpoint: String, mac: String, token: String, referer: String): List<RawStalkerChannel> {
        // Errors from the streamed attempt are turned into an empty list, which sends control into
        // the paged loop below.
        val all = runCatching {
            fetchStalkerChannelsFast("$endpoint?type=itv&action=get_all_channels&JsHttpRequest=1-xml", mac, token, referer)
        }.getOrDefault(emptyList())
        if (all.isNotEmpty()) return all
        val out = ArrayList<RawStalkerChannel>()
        // Pages are numbered from 1 and capped at MAX_STALKER_PAGES (200), so a portal that never
        // reports a total cannot loop forever.
        for (page in 1..MAX_STALKER_PAGES) {
            val js = runCatching {
                stalkerGetJson(
                    "$endpoint?type=itv&action=get_ordered_list&genre=*&force_ch_link_check=&fav=0&sortby=number&hd=0&p=$page&JsHttpRequest=1-xml",
                    mac, token, referer,
                ) as? JsonObject
            }.getOrNull()?.get("js")?.takeIf { it.isJsonObject }?.asJsonObject ?: break
            val items = parseStalkerPageObjects(js)
            // An empty page means the list is done.
            if (items.isEmpty()) break
            out += items
            // Without a numeric total_items, paging stops after the first page's items have been
            // added.
            val total = js.str("total_items").toIntOrNull() ?: break
            // Example: total_items 45 with 14 per page stops after page 4, when out reaches 45.
            if (out.size >= total) break
        }
        return out
    }

    /** [str] for callers outside this class; its JVM name differs from the extension's. */
    @JvmName("strOf")
    fun str(obj: JsonObject, key: String): String = obj.str(key)

    /**
     * mkdirs runs on every call, so the directory exists before any read, write or delete; the
     * playlist id becomes the file name.
     */
    private fun cacheFile(playlistId: String): File {
        val dir = File(context.filesDir, "user_playlists")
        dir.mkdirs()
        return dir.resolve("$playlistId.json")
    }

    /**
     * Writes the playlist to its cache file. The JSON goes to a sibling temp file first and is then
     * renamed over the cache file, so a failed write never leaves a truncated cache behind.
     */
    fun writeCache(loaded: LoadedPlaylist) {
        // Any failure, including an I/O error during serialization, is caught here, so writeCache
        // never throws.
        runCatching {
            val file = cacheFile(loaded.playlistId)
            val temp = File(file.parentFile, file.name + ".tmp")
            // gson writes straight into the 64 KB buffered writer, so the whole JSON text is never
            // built as one String.
            BufferedWriter(FileWriter(temp), 64 * 1024).use { writer -> gson.toJson(loaded, writer) }
            temp.renameTo(file)
        }.exceptionOrNull()?.message
    }

    /** Removes a playlist's on-disk cache; failures are ignored. */
    fun deleteCache(playlistId: String) {
        // delete returns false for a missing file, and that result is ignored too.
        runCatching { cacheFile(playlistId).delete() }
    }

    /** Reads a playlist's cached JSON; null when the file is missing or unreadable. */
    fun readCache(playlistId: String): LoadedPlaylist? = runCatching {
        val file = cacheFile(playlistId)
        // A missing file returns null without an exception; a parse error also ends in null
        // through getOrNull.
        if (!file.exists()) return@runCatching null
        // gson parses straight from the reader, so the file is never held in memory as one String.
        BufferedReader(FileReader(file), 64 * 1024).use { reader ->
            gson.fromJson(reader, LoadedPlaylist::class.java)
        }
    }.getOrNull()

    /**
     * Streaming M3U loader: reads the body line by line and adds each live channel as soon as its
     * URL line arrives, keeping only the latest #EXTINF line and its pending headers.
     * Fails with NOT_A_PLAYLIST when no header shows up within the first 50 lines.
     */
    internal fun loadM3u(p: UserPlaylist): LoadedPlaylist {
        val url = p.url.trim().let { if (!it.contains("://")) "http://$it" else it }
        val req = runCatching {
            // Request.Builder.url throws on a malformed URL, and that is reported as BAD_URL.
            Request.Builder().url(url).addHeader("User-Agent", UA).build()
        }.getOrElse {
            throw PlaylistException(PlaylistErrorCode.BAD_URL, "")
        }

        val groups = LinkedHashMap<String, LoadedPlaylist.Group>()
        val channels = ArrayList<LoadedPlaylist.Channel>()

        try {
            client.newCall(req).execute().use { response ->
                if (response.code == 401 || response.code == 403) throw PlaylistException(PlaylistErrorCode.AUTH_FAILED, "HTTP ${response.code}")
                if (!response.isSuccessful) throw PlaylistException(PlaylistErrorCode.UNREACHABLE, "HTTP ${response.code}")
                // A response without a body is treated as not a playlist.
                val reader = response.body?.charStream() ?: throw PlaylistException(PlaylistErrorCode.NOT_A_PLAYLIST, "empty")
                // Counts every line, blank ones included, because the increment comes before the
                // blank-line skip.
                var lines = 0
                var seenHeader = false
                var pending: String? = null           // Latest #EXTINF line awaiting its URL line.
                var pendingUserAgent: String? = null
                var pendingReferer: String? = null
                // forEachLine reads lazily, so only the current line and the pending values are
                // held in memory.
                reader.buffered().forEachLine { raw ->
                    val line = raw.trim()
                    lines++
                    if (line.isEmpty()) return@forEachLine
                    // Branches are tested in order and the first match wins, so a line is handled
                    // by exactly one branch.
                    when {
                        line.startsWith("") -> seenHeader = true
                        // A new #EXTINF replaces any earlier one still waiting for a URL, while
                        // pending User-Agent and Referer values are kept.
                        line.startsWith("#EXTINF") -> {
                            pending = line
                            seenHeader = true
                        }
                        line.startsWith("") ->
                            pendingUserAgent = line.substringAfter('=').trim().ifBlank { null }
                        line.startsWith("") || line.startsWith("") ->
                            pendingReferer = line.substringAfter('=').trim().ifBlank { null }
                        // Any remaining line that is not a directive is taken as the URL of the
                        // pending entry.
                        !line.startsWith("") -> {
                            val current = pending
                            // A URL line with no pending #EXTINF, or one that isLiveEntry rejects,
                            // adds no channel.
                            if (current != null && isLiveEntry(current, line)) {
                                val groupName = attr(current, "group-title").ifBlank { OTHER_GROUP_NAME }
                                // Groups are keyed by lowercase name, so "News" and "NEWS" share
                                // one group, which keeps the first spelling; its id is the group
                                // count at creation, "0", "1" and so on.
                                val group = groups.getOrPut(groupName.lowercase()) {
                                    LoadedPlaylist.Group("" + groups.size, groupName)
                                }
                                // The name is the text after the last comma; if that is blank, an
                                // attribute is used, and then a numbered fallback, so a nameless
                                // third channel becomes "Channel 3".
                                val displayName = current.substringAfterLast(',').trim().ifBlank { attr(current, "") }
                                    .ifBlank { "Channel ${channels.size + 1}" }
                                // The id is the channel's index in the list, so ids are unique
                                // only within one load.
                                channels.add(LoadedPlaylist.Channel(
                                    id = "" + channels.size,
                                    groupId = group.id,
                                    name = displayName,
                                    epgChannelId = attr(current, ""),
                                    urls = listOf(line),
                                    userAgent = pendingUserAgent ?: attr(current, "user-agent").ifBlank { null },
                                    referer = pendingReferer,
                                ))
                            }
                            // Pending values are cleared after every URL line, kept or not, so
                            // headers never carry over to the next entry.
                            pending = null
                            pendingUserAgent = null
                            pendingReferer = null
                        }
                    }
                    // The check runs only when the count is exactly 50, so a body with no header
                    // fails early instead of being read to its end.
                    if (lines == 50 && !seenHeader) {
                        throw PlaylistException(PlaylistErrorCode.NOT_A_PLAYLIST, "")
                    }
                }
                // Covers bodies shorter than 50 lines, which the check inside the loop never
                // reaches.
                if (!seenHeader) throw PlaylistException(PlaylistErrorCode.NOT_A_PLAYLIST, "")
            }
        } catch (e: PlaylistException) {
            // PlaylistException is rethrown unchanged so that the IOException branch below cannot
            // rewrap it.
            throw e
        } catch (e: IOException) {
            // Read and connection errors become UNREACHABLE and keep their message.
            throw PlaylistException(PlaylistErrorCode.UNREACHABLE, e.message ?: "")
        }
        p.name; groups.size; channels.size
        return LoadedPlaylist(p.id, System.currentTimeMillis(), groups.values.toList(), channels)
    }

    /**
     * The regex is compiled on every call and matches without regard to case; no match gives "".
     */
    private fun attr(extinf: String, key: String): String =
        Regex(key + "", RegexOption.IGNORE_CASE).find(extinf)?.groupValues?.get(1)?.trim().orEmpty()

    /** Skips VOD/series entries by group name, URL path and file extension. */
    private fun isLiveEntry(extinf: String, url: String): Boolean {
        // A line without a scheme is never a live stream.
        if (!url.contains("://")) return false
        when (attr(extinf, "").lowercase()) {
            "movies", "series", "vod", "movie" -> return false
        }
        val path = url.substringBefore('?').lowercase()
        if (path.contains("/movie/") || path.contains("/movies/") || path.contains("/series/")) return false
        // The endings are compared with the lowercased path, so file extensions match in any case.
        return VOD_EXTENSIONS.none { path.endsWith(it) }
    }

    // ---- Stalker / MAC portal -------------------------------------------------

    /**
     * Handshakes against the preferred endpoint first, then the standard candidates, and returns the
     * first endpoint that hands out a token.
     */
    fun establishStalkerSession(
        portalBase: String,
        mac: String,
        preferredEndpoint: String?,
    ): StalkerSession {
        // The referer is derived once and reused for every endpoint that is tried.
        val referer = stalkerRefererFor(portalBase)
        var sawAuthDenied = false
        var sawNotPortal = false
        // The preferred endpoint goes first, and distinct drops its repeat among the standard
        // candidates.
        val endpoints = buildList {
            if (!preferredEndpoint.isNullOrBlank()) add(preferredEndpoint)
            addAll(stalkerEndpointCandidates(portalBase))
        }.distinct()
        for (endpoint in endpoints) {
            try {
                // The handshake uses probeClient and no token, so each dead endpoint costs only
                // the short timeouts.
                val hs = stalkerGetJson("$endpoint?type=stb&action=handshake&token=&JsHttpRequest=1-xml", mac, null, referer, httpClient = probeClient)
                    as? JsonObject ?: continue
                // Any JSON object reply shows that a portal answered, even when no token follows.
                sawNotPortal = true
                val token = hs.get("")?.takeIf { it.isJsonObject }?.asJsonObject?.str("token").orEmpty()
                if (token.isNotBlank()) return StalkerSession(endpoint, token)
                // The portal answered but gave no token: the MAC was refused.
                sawAuthDenied = true
            } catch (e: PlaylistException) {
                // These flags remember why an endpoint failed, for the error that is thrown after
                // the loop.
                if (e.code == PlaylistErrorCode.AUTH_FAILED) sawAuthDenied = true
                if (e.code == PlaylistErrorCode.NOT_A_PLAYLIST) sawNotPortal = true
            } catch (ignored: Exception) {
                // Endpoint unreachable; try the next one.
            }
        }
        // Priority: a refusal beats a non-portal reply, which beats unreachable; for example one
        // endpoint answering 403 and another giving non-JSON ends in AUTH_FAILED.
        throw when {
            sawAuthDenied -> PlaylistException(PlaylistErrorCode.AUTH_FAILED, "MAC handshake rejected")
            sawNotPortal -> PlaylistException(PlaylistErrorCode.NOT_A_PLAYLIST, "not a Stalker portal")
            else -> PlaylistException(PlaylistErrorCode.UNREACHABLE, "portal unreachable")
        }
    }

    private fun stalkerEndpointCandidates(portalBase: String): List<String> {
        // The base is trimmed at its end; one ending returns it as the only candidate, and another
        // has its last two characters dropped before the four standard paths are appended.
        var base = portalBase.trimEnd(*charArrayOf())
        if (base.endsWith("")) return listOf(base)
        if (base.endsWith("")) base = base.dropLast(2).trimEnd(*charArrayOf())
        return listOf("$base/portal.php", "$base/server/load.php", "$base/stalker_portal/server/load.php", "$base/c/server/load.php").distinct()
    }

    /**
     * GET against a Stalker portal with the MAC cookie, MAG User-Agent and, when present, the Bearer
     * token; the response must be JSON.
     */
    fun stalkerGetJson(
        url: String,
        mac: String,
        token: String?,
        referer: String,
        httpClient: OkHttpClient = this.client,
    ): JsonElement {
        // The MAC is URL-encoded inside the cookie, as enc does.
        val cookie = "mac=${enc(mac)}; stb_lang=en; timezone=GMT"
        // Only the URL step can throw here, so only that step is mapped to BAD_URL; the headers
        // are added afterwards.
        val request = runCatching {
            Request.Builder().url(url)
        }.getOrElse {
            throw PlaylistException(PlaylistErrorCode.BAD_URL, "")
        }
        request.addHeader("User-Agent", STALKER_UA)
        request.addHeader("X-User-Agent", STALKER_X_UA)
        request.addHeader("Cookie", cookie)
        request.addHeader("Referer", referer)
        request.addHeader("Accept", "*/*")
        // The handshake passes no token, so its request carries no Authorization header.
        if (!token.isNullOrBlank()) request.addHeader("Authorization", "Bearer $token")
        try {
            httpClient.newCall(request.build()).execute().use { response ->
                if (response.code == 401 || response.code == 403) throw PlaylistException(PlaylistErrorCode.AUTH_FAILED, "HTTP ${response.code}")
                if (!response.isSuccessful) throw PlaylistException(PlaylistErrorCode.UNREACHABLE, "HTTP ${response.code}")
                // The whole body is read into memory as one string and trimmed before parsing.
                val body = response.body?.string().orEmpty().trim()
                // A body that does not parse is reported as NOT_A_PLAYLIST, which
                // establishStalkerSession counts as a non-portal reply.
                return runCatching { JsonParser.parseString(body) }.getOrElse {
                    throw PlaylistException(PlaylistErrorCode.NOT_A_PLAYLIST, "not json")
                }
            }
        } catch (e: PlaylistException) {
            throw e
        } catch (e: IOException) {
            throw PlaylistException(PlaylistErrorCode.UNREACHABLE, e.message ?: "")
        }
    }

    /** Referer sent to a Stalker portal, derived from the portal base URL. */
    fun stalkerRefererFor(portalBase: String): String {
        // The base is trimmed at its end first; one ending only gets a slash added, and another
        // has its last path segment cut before the fixed suffix is appended.
        val base = portalBase.trimEnd(*charArrayOf())
        return if (base.endsWith("")) "$base/"
        else (if (base.endsWith("")) base.substringBeforeLast('/') else base) + ""
    }

    /** Scheme and host (with port) of [portalBase], without any path. */
    internal fun portalOriginOf(portalBase: String): String {
        // Without "://" the whole input, trimmed at its end, is returned.
        val schemeEnd = portalBase.indexOf("://")
        if (schemeEnd < 0) return portalBase.trimEnd(*charArrayOf())
        val pathStart = portalBase.indexOf('/', schemeEnd + 3)
        return if (pathStart >= 0) portalBase.substring(0, pathStart) else portalBase
    }

    /** Streams a Stalker channel list straight off the response, without building a JSON tree. */
    @Throws(IOException::class)
    fun streamStalkerChannels(url: String, mac: String, token: String, referer: String): List<RawStalkerChannel> {
        // This request always sends the Bearer token, so callers must already hold a session.
        val cookie = "mac=${enc(mac)}; stb_lang=en; timezone=GMT"
        val request = Request.Builder().url(url)
            .addHeader("User-Agent", STALKER_UA)
            .addHeader("X-User-Agent", STALKER_X_UA)
            .addHeader("Cookie", cookie)
            .addHeader("Referer", referer)
            .addHeader("Authorization", "Bearer $token")
            .addHeader("Accept", "*/*")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return emptyList()
            val body = response.body ?: return emptyList()
            val out = ArrayList<RawStalkerChannel>(512)
            // Lenient mode accepts slightly malformed JSON from portals instead of failing the
            // whole list.
            JsonReader(BufferedReader(body.charStream(), 32 * 1024)).use { reader ->
                reader.isLenient = true
                // A top-level value that is not an object gives no channels.
                if (reader.peek() != JsonToken.BEGIN_OBJECT) return emptyList()
                reader.beginObject()
                while (reader.hasNext()) {
                    // Only the expected wrapper key holding an object is entered; every other
                    // top-level value is skipped whole.
                    if (reader.nextName() == "" && reader.peek() == JsonToken.BEGIN_OBJECT) {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            // Inside the wrapper, only a "data" array is read.
                            if (reader.nextName() == "data" && reader.peek() == JsonToken.BEGIN_ARRAY) {
                                reader.beginArray()
                                while (reader.hasNext()) {
                                    // Non-object array entries are skipped so the reader stays on
                                    // element boundaries.
                                    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                                        reader.skipValue()
                                        continue
                                    }
                                    reader.beginObject()
                                    var id = ""
                                    var genreId = ""
                                    var name = ""
                                    var logo = ""
                                    var cmd = ""
                                    while (reader.hasNext()) {
                                        // Unknown keys are skipped, which keeps the reader aligned
                                        // for the next name.
                                        when (reader.nextName()) {
                                            "tv_genre_id" -> genreId = reader.nextStringOrEmpty()
                                            "id" -> id = reader.nextStringOrEmpty()
                                            "cmd" -> cmd = reader.nextStringOrEmpty()
                                            "logo" -> logo = reader.nextStringOrEmpty()
                                            "name" -> name = reader.nextStringOrEmpty()
                                            else -> reader.skipValue()
                                        }
                                    }
                                    reader.endObject()
                                    // Entries without an id or cmd cannot be played, so they are
                                    // dropped.
                                    if (id.isNotBlank() && cmd.isNotBlank()) {
                                        out.add(RawStalkerChannel(id, genreId, name, logo, cmd))
                                    }
                                }
                                reader.endArray()
                                // The array was consumed with endArray, so the loop continues
                                // instead of reaching skipValue.
                                continue
                            }
                            reader.skipValue()
                        }
                        reader.endObject()
                        // The object was consumed with endObject, so the loop continues instead of
                        // reaching skipValue.
                        continue
                    }
                    reader.skipValue()
                }
                // Closes the top-level object; keys after the wrapper have already been skipped.
                reader.endObject()
            }
            return out
        }
    }

    /** Streams an Xtream live-stream array straight off the response. */
    @Throws(IOException::class)
    fun streamXtreamChannels(url: String): List<RawXtreamChannel> {
        val request = runCatching {
            Request.Builder().url(url).addHeader("User-Agent", UA).build()
        }.getOrElse {
            throw PlaylistException(PlaylistErrorCode.BAD_URL, "")
        }
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw PlaylistException(PlaylistErrorCode.UNREACHABLE, "HTTP ${response.code}")
            val body = response.body ?: return emptyList()
            val out = ArrayList<RawXtreamChannel>(512)
            JsonReader(BufferedReader(body.charStream(), 32 * 1024)).use { reader ->
                reader.isLenient = true
                // The reply must be a JSON array; an object, such as an error reply, gives an
                // empty list.
                if (reader.peek() != JsonToken.BEGIN_ARRAY) return emptyList()
                reader.beginArray()
                while (reader.hasNext()) {
                    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                        reader.skipValue()
                        continue
                    }
                    reader.beginObject()
                    var streamId = ""
                    var categoryId = ""
                    var name = ""
                    var icon = ""
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "stream_id" -> streamId = reader.nextStringOrEmpty()
                            "name" -> name = reader.nextStringOrEmpty()
                            "category_id" -> categoryId = reader.nextStringOrEmpty()
                            "stream_icon" -> icon = reader.nextStringOrEmpty()
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // Entries without a stream_id are dropped; the other fields may be blank.
                    if (streamId.isNotBlank()) out.add(RawXtreamChannel(streamId, categoryId, name, icon))
                }
                reader.endArray()
            }
            return out
        }
    }

    /** Reads a scalar as a trimmed string; null and nested values yield "". */
    private fun JsonReader.nextStringOrEmpty(): String = when (peek()) {
        JsonToken.NULL -> {
            // The null token is consumed so the reader moves past this value.
            nextNull()
            ""
        }
        // Numbers come back as their text, for example 123 as "123".
        JsonToken.STRING, JsonToken.NUMBER -> nextString().trim()
        // Booleans come back as "true" or "false".
        JsonToken.BOOLEAN -> nextBoolean().toString()
        else -> {
            // Arrays and objects are skipped whole and give "".
            skipValue()
            ""
        }
    }

    private fun getJsonOnce(url: String): JsonElement {
        val request = runCatching {
            Request.Builder().url(url).addHeader("User-Agent", UA).build()
        }.getOrElse {
            throw PlaylistException(PlaylistErrorCode.BAD_URL, "")
        }
        try {
            client.newCall(request).execute().use { response ->
                if (response.code == 401 || response.code == 403) throw PlaylistException(PlaylistErrorCode.AUTH_FAILED, "HTTP ${response.code}")
                if (!response.isSuccessful) throw PlaylistException(PlaylistErrorCode.UNREACHABLE, "HTTP ${response.code}")
                // The whole body is read into memory as one string; a missing body is parsed as
                // "".
                val body = response.body?.string()
                return runCatching { JsonParser.parseString(body.orEmpty()) }.getOrElse {
                    throw PlaylistException(PlaylistErrorCode.NOT_A_PLAYLIST, "not json")
                }
            }
        } catch (e: PlaylistException) {
            throw e
        } catch (e: IOException) {
            throw PlaylistException(PlaylistErrorCode.UNREACHABLE, e.message ?: "")
        }
    }

    /** GET + parse JSON; retries once when the connection was dropped mid-response. */
    fun getJson(url: String): JsonElement = try {
        // One attempt; errors are mapped as in getJsonOnce.
        getJsonOnce(url)
    } catch (e: PlaylistException) {
        val message = e.message ?: ""
        // Only UNREACHABLE errors whose message mentions "end of stream" or "reset" count as a
        // dropped connection.
        val droppedConnection = message.contains("end of stream") || message.contains("reset")
        if (e.code != PlaylistErrorCode.UNREACHABLE || !droppedConnection) throw e
        e.message
        // There is exactly one retry; a second failure goes to the caller.
        getJsonOnce(url)
    }

    /**
     * Form encoding in UTF-8; for example a space becomes "+".
     */
    @Throws(UnsupportedEncodingException::class)
    fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /** Parses a portal expiry date into epoch seconds; 0 when blank or in no known format. */
    fun parseStalkerExpiry(raw: String): Long {
        if (raw.isBlank()) return 0L
        // Patterns are tried in order, and the first one that parses wins.
        for (pattern in listOf("", "", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd.MM.yyyy")) {
            // A new SimpleDateFormat is made for each try, so no formatter instance is shared
            // between threads; it uses the device's default time zone.
            val date = runCatching { SimpleDateFormat(pattern, Locale.US).parse(raw.trim()) }.getOrNull()
            // Date.time is in milliseconds and is divided down to epoch seconds.
            if (date != null) return date.time / 1000L
        }
        return 0L
    }

    /** Channels from a parsed Stalker page object's `data` array; entries without id or cmd are dropped. */
    fun parseStalkerPageObjects(js: JsonObject): List<RawStalkerChannel> {
        // A missing or non-array "data" gives an empty list.
        val data = js.get("data")?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        val out = ArrayList<RawStalkerChannel>()
        for (element in data) {
            // Entries that are not objects are skipped.
            val obj = element as? JsonObject ?: continue
            val id = obj.str("")
            val cmd = obj.str("cmd")
            if (id.isNotBlank() && cmd.isNotBlank()) {
                // Builds the same RawStalkerChannel fields as streamStalkerChannels.
                out.add(RawStalkerChannel(id, obj.str("tv_genre_id"), obj.str("name"), obj.str("logo"), cmd))
            }
        }
        return out
    }

    /** Trimmed string value of [key]; "" when missing, null or not a primitive. */
    fun JsonObject.str(key: String): String =
        get(key)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asString }.getOrNull() }?.trim().orEmpty()

    /** Drops any player prefix (e.g. `ffmpeg `) in front of the first http(s) URL of a Stalker cmd. */
    fun stripStalkerCmdPrefix(cmd: String): String {
        val trimmed = cmd.trim()
        val start = trimmed.indexOf("http://", ignoreCase = true).takeIf { it >= 0 }
            ?: trimmed.indexOf("https://", ignoreCase = true)
        return if (start >= 0) trimmed.substring(start).trim() else trimmed
    }

    companion object {
        /**
         * The shared fallback group id used by both the Xtream and the Stalker loaders for
         * channels with a blank group.
         */
        const val OTHER_GROUP_ID = "__other__"
        const val OTHER_GROUP_NAME = "Other"
        private const val STALKER_TOKEN_TTL_MS = 900_000L
        /**
         * Upper bound on the pages that fetchStalkerChannels requests in its paged fallback.
         */
        private const val MAX_STALKER_PAGES = 200
        /**
         * Sent as the User-Agent on every portal request and stored on each Stalker channel for
         * playback.
         */
        private const val STALKER_UA = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3"
        private const val STALKER_X_UA = ""
        private const val TAG = "UserPlaylist"
        /**
         * User-Agent for M3U downloads, Xtream streams and getJson requests.
         */
        private const val UA = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36"

        /** URL endings of video files, which are never live streams. */
        private val VOD_EXTENSIONS = listOf("", "", "", "", "", "", "", "", "")

        /**
         * JvmField exposes the regex to Java callers as a static field without a getter.
         */
        @JvmField
        val MAC_HEX_REGEX = Regex("")
    }
}

// The first version's names for these fields, as the kept loadMac/loadXtream read them.
private val UserPlaylist.mac: String get() = macAddress
private val RawStalkerChannel.genreId: String get() = groupId
private val RawXtreamChannel.categoryId: String get() = groupId
private val RawXtreamChannel.streamId: String get() = id
private val RawXtreamChannel.icon: String get() = logo
