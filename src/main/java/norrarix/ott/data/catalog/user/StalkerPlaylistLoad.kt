/*
 * Turns a Stalker-portal playlist into a LoadedPlaylist. It normalises the MAC and portal URL,
 * opens a session through the loader, stores it under the playlist id, and checks the profile for
 * a blocked or expired account. Expiry, genres and channels are then fetched in parallel on the IO
 * dispatcher inside the caller's scope. The channel list is awaited first, so an empty portal
 * fails early. Each raw channel is then given a group, an absolute logo and a playable URL, and
 * only groups that received a channel are kept.
 */
package norrarix.ott.data.catalog.user

import com.google.gson.JsonObject
import app.core.PlaylistErrorCode
import app.core.PlaylistException
import app.core.StringNormalizer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * The loader's loadMac as LoadPlaylistAction calls it. UserPlaylistLoader keeps its own, shorter loadMac
 * private (its first version); outside the class this one is the visible match, so the load runs here.
 */
internal suspend fun UserPlaylistLoader.loadMac(p: UserPlaylist): LoadedPlaylist = coroutineScope {
    // coroutineScope ties the three async fetches in load to this call, so a failure in one
    // cancels the others, and this does not return until all finish.
    StalkerPlaylistLoad(this@loadMac, p).load(this)
}

/** Stalker portal → handshake + genres + channels */
internal class StalkerPlaylistLoad(
    private val loader: UserPlaylistLoader,
    private val playlist: UserPlaylist,
) {
    suspend fun load(scope: CoroutineScope): LoadedPlaylist {
        // A MAC that fails normalisation is reported as an auth failure before any network call.
        val mac = StringNormalizer.normalizeMacAddress(playlist.macAddress) ?: throw PlaylistException(PlaylistErrorCode.AUTH_FAILED, "invalid MAC")
        val portalUrl = StringNormalizer.normalizeUrl(playlist.url)
        val session = loader.establishStalkerSession(portalUrl, mac, null)
        // The session is stored under the playlist id before loading finishes, so it stays in the
        // map even if a later step throws.
        loader.stalkerSessions[playlist.id] = session
        val endpoint = session.endpoint
        val token = session.token
        val referer = loader.stalkerRefererFor(portalUrl)
        // The profile check is best effort: a thrown request, a non-object reply or a missing or
        // non-object "js" field leaves profile null and skips the check.
        val profile = runCatching {
            loader.stalkerGetJson(
                endpoint + "?type=stb&action=get_profile&hd=1&ver=ImageDescription%3A+0.2.18-r14-pub-250&stb_type=MAG250&JsHttpRequest=1-xml",
                mac, token, referer, loader.probeClient,
            ) as? JsonObject
        }.getOrNull()?.get("js")?.takeIf { it.isJsonObject }?.asJsonObject
        if (profile != null) {
            val blocked = loader.str(profile, "blocked")
            val status = loader.str(profile, "status")
            // Any of the three conditions rejects the account; for example, status "blocked by
            // admin" throws EXPIRED.
            if (blocked == "1" || status == "1" || status.contains("blocked")) {
                throw PlaylistException(PlaylistErrorCode.EXPIRED, "MAC blocked/expired")
            }
        }
        // All three requests start at once and share the session's endpoint and token and the
        // portal's referer.
        val expiryDeferred = scope.async(Dispatchers.IO) { loader.fetchStalkerExpiry(endpoint, mac, token, referer) }
        val groupsDeferred = scope.async(Dispatchers.IO) { loader.fetchStalkerGenres(endpoint, mac, token, referer) }
        val channelsDeferred = scope.async(Dispatchers.IO) { loader.fetchStalkerChannels(endpoint, mac, token, referer) }

        val rawChannels = channelsDeferred.await()
        if (rawChannels.isEmpty()) {
            // The other two fetches are cancelled before throwing, since their results are no
            // longer needed.
            expiryDeferred.cancel(); groupsDeferred.cancel()
            throw PlaylistException(PlaylistErrorCode.NO_LIVE_CHANNELS, "no live channels")
        }
        val groups = groupsDeferred.await().toMutableList()
        val expiry = expiryDeferred.await()

        // knownGroupIds is updated together with groups when the fallback group is added, so
        // "__other__" is appended at most once.
        val knownGroupIds = groups.mapTo(HashSet(groups.size * 2)) { it.id }
        val portalOrigin = loader.portalOriginOf(portalUrl)
        val channels = ArrayList<LoadedPlaylist.Channel>(rawChannels.size)
        val usedGroups = HashSet<String>(groups.size * 2)

        for (ch in rawChannels) {
            // A blank or unknown genre id falls into "__other__"; for example, groupId "99"
            // missing from the genres maps there.
            val gid = if (ch.groupId.isNotBlank() && ch.groupId in knownGroupIds) {
                ch.groupId
            } else {
                if ("__other__" !in knownGroupIds) { groups += LoadedPlaylist.Group("__other__", "Other"); knownGroupIds += "__other__" }
                "__other__"
            }
            usedGroups += gid
            // A blank logo stays blank, and "/img/a.png" becomes origin + "/img/a.png". A bare
            // "a.png" becomes origin + "/stalker_portal/misc/logos/320/a.png".
            val logoAbs = when {
                ch.logo.isBlank() -> ""
                ch.logo.startsWith("http://") || ch.logo.startsWith("https://") -> ch.logo
                ch.logo.startsWith("/") -> portalOrigin + ch.logo
                else -> portalOrigin + "/stalker_portal/misc/logos/320/" + ch.logo
            }
            // Only a cmd that is an http(s) URL after prefix stripping gives a direct URL. Any
            // other cmd gets an empty URL list, and the raw cmd is kept in stalkerCmd.
            val playable = loader.stripStalkerCmdPrefix(ch.cmd).takeIf { it.startsWith("http://") || it.startsWith("https://") } ?: ""
            channels += LoadedPlaylist.Channel(
                id = ch.id, groupId = gid, name = ch.name.ifBlank { ch.id }, logo = logoAbs,
                urls = if (playable.isEmpty()) emptyList() else listOf(playable),
                userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3",
                referrer = referer, stalkerCmd = ch.cmd,
            )
        }
        // Unused groups are dropped. Genre order is kept, with "__other__" last if it was added.
        // The endpoint is passed on with the playlist.
        return LoadedPlaylist(playlist.id, System.currentTimeMillis(), groups.filter { it.id in usedGroups }, channels, expiry, endpoint)
    }

}
