/*
 * Builds a LoadedPlaylist from an Xtream server. Account info, live categories and live streams
 * are requested in parallel. The account reply is checked first for auth and status, and any
 * failure there cancels the other two requests. The allowed output formats decide which stream
 * URLs each channel gets, built from the base URL, the path-encoded credentials and the channel
 * id. Channels with blank or unknown categories go to an "__other__" group, and only groups that
 * received a channel are returned.
 */
package norrarix.ott.data.catalog.user

import com.google.gson.JsonArray
import app.core.PlaylistErrorCode
import app.core.PlaylistException
import app.core.StringNormalizer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.net.URLEncoder

/**
 * The loader's loadXtream as LoadPlaylistAction calls it. UserPlaylistLoader keeps its own, shorter loadXtream
 * private (its first version); outside the class this one is the visible match, so the load runs here.
 */
internal suspend fun UserPlaylistLoader.loadXtream(p: UserPlaylist): LoadedPlaylist = coroutineScope {
    // coroutineScope ties the three async fetches in load to this call, so none outlives it and a
    // failure in one cancels the rest.
    XtreamPlaylistLoad(this@loadXtream, p).load(this)
}

/** Xtream → account + categories + streams */
internal class XtreamPlaylistLoad(
    private val loader: UserPlaylistLoader,
    private val playlist: UserPlaylist,
) {
    suspend fun load(scope: CoroutineScope): LoadedPlaylist {
        val base = StringNormalizer.stripTrailingSuffixes(playlist.url)
        // The same credential query string is passed to all three fetches.
        val cred = "username=${loader.enc(playlist.username)}&password=${loader.enc(playlist.password)}"

        val accountDeferred = scope.async(Dispatchers.IO) { loader.fetchXtreamAccount(base, cred) }
        val categoriesDeferred = scope.async(Dispatchers.IO) { loader.fetchLiveCategories(base, cred) }
        val channelsDeferred = scope.async(Dispatchers.IO) { loader.fetchXtreamChannels(base, cred) }

        // A null account reply is taken to mean the server is not an Xtream server, so both
        // pending fetches are cancelled before throwing.
        val account = accountDeferred.await()
            ?: run { categoriesDeferred.cancel(); channelsDeferred.cancel(); throw PlaylistException(PlaylistErrorCode.NOT_A_PLAYLIST, "not an Xtream server") }
        val userInfo = account.getAsJsonObject("user_info")
            ?: run { categoriesDeferred.cancel(); channelsDeferred.cancel(); throw PlaylistException(PlaylistErrorCode.NOT_A_PLAYLIST, "no user_info") }
        // Auth must be exactly "1"; any other value, including blank, fails.
        if (loader.str(userInfo, "auth") != "1") {
            categoriesDeferred.cancel(); channelsDeferred.cancel()
            throw PlaylistException(PlaylistErrorCode.AUTH_FAILED, "auth=0")
        }
        val status = loader.str(userInfo, "status")
        // A blank status is accepted. Any other status lacking "Active" (case-sensitive), such as
        // "Expired", throws EXPIRED.
        if (status.isNotBlank() && !status.contains("Active")) {
            categoriesDeferred.cancel(); channelsDeferred.cancel()
            throw PlaylistException(PlaylistErrorCode.EXPIRED, "status=$status")
        }
        // A blank or non-numeric exp_date becomes 0.
        val expiry = loader.str(userInfo, "exp_date").toLongOrNull() ?: 0L
        // Entries that cannot be read as strings are dropped instead of failing the load.
        val acceptedFormats: List<String> = (userInfo["allowed_output_formats"] as? JsonArray)
            ?.mapNotNull { runCatching { it.asString }.getOrNull() }.orEmpty()
        // For example, ["ts","m3u8","rtmp"] gives ["m3u8","ts"], ["rtmp"] gives ["ts"], and []
        // gives ["ts","m3u8"]. The order sets which URL each channel lists first.
        val formats: List<String> = when {
            acceptedFormats.isEmpty() -> listOf("ts", "m3u8")
            acceptedFormats.contains("m3u8") -> listOf("m3u8") + acceptedFormats.filter { f -> f == "ts" }
            else -> acceptedFormats.filter { f -> f == "ts" }.ifEmpty { listOf("ts") }
        }

        val xtCategories = categoriesDeferred.await()
        val xtChannels = channelsDeferred.await()

        // Categories with a blank id are dropped, and a blank name falls back to the id.
        val groups = xtCategories.mapNotNull { obj ->
            val id = loader.str(obj, "category_id"); if (id.isBlank()) return@mapNotNull null
            LoadedPlaylist.Group(id, loader.str(obj, "category_name").ifBlank { id })
        }.toMutableList()
        val knownGroupIds = groups.mapTo(HashSet(groups.size * 2)) { it.id }
        val liveBase = "$base/live/${encPath(playlist.username)}/${encPath(playlist.password)}/"
        val usedGroups = HashSet<String>(groups.size * 2)
        val channels = ArrayList<LoadedPlaylist.Channel>(xtChannels.size)

        for (ch in xtChannels) {
            val gid = if (ch.groupId.isNotBlank() && ch.groupId in knownGroupIds) {
                ch.groupId
            } else {
                if ("__other__" !in knownGroupIds) { groups += LoadedPlaylist.Group("__other__", "Other"); knownGroupIds += "__other__" }
                "__other__"
            }
            usedGroups += gid
            val id = ch.id
            val name = ch.name.ifBlank { id }
            // Each channel gets one URL per format; id 42 with ["m3u8","ts"] yields liveBase +
            // "42.m3u8" then liveBase + "42.ts".
            channels += LoadedPlaylist.Channel(id, gid, name, ch.logo, formats.map { "$liveBase$id.$it" })
        }
        // Only groups that received a channel are returned, with "__other__" last if it was added.
        return LoadedPlaylist(playlist.id, System.currentTimeMillis(), groups.filter { it.id in usedGroups }, channels, expiry)
    }

    /**
     * URLEncoder form-encodes a space as "+", which is wrong in a path segment, so it becomes
     * "%20". A literal "+" is already "%2B" and is unaffected.
     */
    private fun encPath(s: String): String = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

}
