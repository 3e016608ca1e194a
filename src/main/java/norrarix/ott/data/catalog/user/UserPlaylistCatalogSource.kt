/*
 * Serves the active user playlist as catalog packages, channels and playback sources, keeping one
 * parsed copy in memory. Every read goes through data(), which returns that copy only when it
 * belongs to the playlist the store reports as active, and otherwise reads the loader's cache
 * under a mutex. syncIfNeeded reloads from the source at most once per refresh interval unless
 * forced, and its own mutex keeps refreshes from overlapping. install, clear and forget set or
 * drop the copy directly. Package and channel ids carry the playlist id, so ids from different
 * playlists do not collide.
 */
package norrarix.ott.data.catalog.user

import app.core.AudioSource
import app.core.BlockedHosts
import app.core.CatalogChannel
import app.core.CatalogPackage
import app.core.CatalogSource
import app.core.ChannelSource
import app.core.SyncFailed
import app.core.SyncOutcome
import app.core.SyncPending
import app.core.SyncSkipped
import app.core.SyncSucceeded
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// A user's own playlist presented as a catalog source.
class UserPlaylistCatalogSource(
    private val store: UserPlaylistStore,
    private val loader: UserPlaylistLoader,
) : CatalogSource {

    // Parsed playlist cached in memory; cleared by forget().
    @Volatile private var current: LoadedPlaylist? = null
    private val mutex = Mutex()
    private val syncMutex = Mutex() // serialises refreshes

    override suspend fun syncIfNeeded(force: Boolean): SyncOutcome = syncMutex.withLock {
        // With no active playlist nothing is loaded, and SyncSkipped tells the caller there was
        // nothing to refresh.
        val playlist = store.active() ?: return@withLock SyncSkipped
        val cached = data()
        // Skip the reload while the loaded copy is younger than REFRESH_AFTER_MS, unless forced.
        if (!force && cached != null && System.currentTimeMillis() - cached.loadedAt < REFRESH_AFTER_MS) {
            return@withLock SyncPending
        }
        try {
            val fresh = loader.load(playlist)
            // Only package equality and the channel count decide whether the result reports a
            // change. The fresh copy is stored either way, and an unchanged reload returns
            // SyncPending instead of SyncSucceeded.
            val changed = cached == null ||
                fresh.packages != cached.packages ||
                fresh.channels.size != cached.channels.size
            current = fresh
            if (changed) SyncSucceeded(fresh.packages.size) else SyncPending
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed load leaves the previous in-memory copy in place.
            SyncFailed(e.message ?: "unavailable")
        }
    }

    override suspend fun getPackages(): List<CatalogPackage> {
        val d = data() ?: return emptyList()
        // The position in the packages list becomes sortOrder. Package "news" in playlist "7" gets
        // the id "pl7_gnews".
        return d.packages.mapIndexed { order, g ->
            CatalogPackage(id = pkgId(d, g.id), name = g.name, description = "", logoUrl = "", isActive = true, sortOrder = order)
        }
    }

    override suspend fun getAllChannels(): List<CatalogChannel> {
        val d = data() ?: return emptyList()
        return d.channels.mapIndexed { i, c -> c.toDomain(d, i) }
    }

    override suspend fun getChannels(packageId: String): List<CatalogChannel> {
        val d = data() ?: return emptyList()
        // The filter runs before indexing, so sortOrder counts within the package. A channel that
        // is tenth overall but first in its package gets 0 here, while getAllChannels gives it 9.
        return d.channels
            .filter { pkgId(d, it.groupId) == packageId }
            .mapIndexed { i, c -> c.toDomain(d, i) }
    }

    override suspend fun getAudioSources(): List<AudioSource> = emptyList()

    override suspend fun getChannelSources(channelId: String): List<ChannelSource> {
        val d = data() ?: return emptyList()
        // channelId must be the prefixed id built by chId, not the raw channel id.
        val channel = d.channels.firstOrNull { chId(d, it.id) == channelId } ?: return emptyList()

        val urls = buildList {
            // Portal (MAC) channels get a freshly resolved link ahead of their listed URLs.
            val stalkerCmd = channel.stalkerCmd
            if (!stalkerCmd.isNullOrBlank()) {
                val active = store.active()
                if (active != null && active.type == UserPlaylist.Type.MAC) {
                    // A resolved link that is null or blank is dropped, and the listed URLs are
                    // still used.
                    loader.resolveStalkerLink(active, d.stalkerEndpoint, stalkerCmd)?.let { if (it.isNotBlank()) add(it) }
                }
            }
            // The `it !in this` check drops duplicates, including a listed URL equal to the
            // resolved portal link. Blank URLs and localhost URLs are skipped.
            channel.urls.forEach { if (it.isNotBlank() && !it.contains("://localhost") && it !in this) add(it) }
        }

        return urls.mapIndexed { i, url ->
            // Registers the host of every source URL.
            BlockedHosts.hostOf(url)?.let { BlockedHosts.hosts += it }
            ChannelSource(
                id = "$channelId-$i",
                channelId = channelId,
                name = "Server ${i + 1}" + formatLabel(url),
                url = url,
                userAgent = channel.userAgent ?: PLAYER_USER_AGENT,
                referrer = channel.referrer,
                sortOrder = i,
            )
        }
    }

    /** Drops the in-memory copy of the playlist if it matches, and deletes its cache. */
    fun forget(playlistId: String) {
        // The on-disk cache is deleted even when the in-memory copy belongs to another playlist.
        if (current?.playlistId == playlistId) current = null
        loader.deleteCache(playlistId)
    }

    /** Sets the in-memory playlist directly. */
    fun install(loaded: LoadedPlaylist) {
        current = loaded
    }

    /** Drops the in-memory playlist, so nothing is served until another one is installed. */
    fun clear() {
        current = null
    }

    /**
     * Brings the active playlist back into memory, from its cache or else from its source; true
     * when the catalog holds it afterwards.
     */
    suspend fun restoreFromActiveIfNeeded(): Boolean {
        val active = store.active() ?: return false
        // data() already tries the cache, so the source is loaded only when neither memory nor
        // cache holds the active playlist.
        if (data() != null) return true
        val fresh = try {
            loader.load(active)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return false
        }
        current = fresh
        return true
    }

    suspend fun data(): LoadedPlaylist? {
        val active = store.active() ?: return null
        // Fast path without the lock. A copy of a playlist that is no longer active is never
        // returned.
        current?.let { if (it.playlistId == active.id) return it }
        return mutex.withLock {
            // The check is repeated under the lock because another caller may have filled current
            // while this one waited.
            current?.let { if (it.playlistId == active.id) return@withLock it }
            // Only the cache is read here, never the source. A cache miss returns null and leaves
            // current untouched.
            loader.readCache(active.id)?.also { current = it }
        }
    }

    private fun LoadedPlaylist.Channel.toDomain(d: LoadedPlaylist, sortOrder: Int): CatalogChannel =
        CatalogChannel(
            id = chId(d, id),
            packageId = pkgId(d, groupId),
            name = name,
            logoUrl = logo,
            sortOrder = sortOrder,
        )

    private fun chId(d: LoadedPlaylist, channel: String) = "pl${d.playlistId}_c$channel"
    private fun pkgId(d: LoadedPlaylist, group: String) = "pl${d.playlistId}_g$group"

    private fun formatLabel(url: String): String {
        // The query string is cut off and the path lowercased before the extension is checked, so
        // ".TS?x" still counts as TS.
        val p = url.substringBefore('?').lowercase()
        return when {
            p.endsWith(".m3u8") -> " (HLS)"
            p.endsWith(".ts") -> " (TS)"
            else -> ""
        }
    }

    private companion object {
        const val PLAYER_USER_AGENT = "VLC/3.0.20 LibVLC/3.0.20"
        const val REFRESH_AFTER_MS = 43200000L
        const val TAG = "UserPlaylist"
    }
}
