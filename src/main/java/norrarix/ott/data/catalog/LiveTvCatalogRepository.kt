package norrarix.ott.data.catalog

import app.core.AppConfig
import app.core.AudioSource
import app.core.CatalogChannel
import app.core.CatalogPackage
import app.core.CatalogSource
import app.core.ChannelSource
import app.core.FootfyEvent
import app.core.LiveScoreFetcher
import app.core.SyncFailed
import app.core.SyncOutcome
import app.core.SyncPending
import app.core.SyncSucceeded
import app.core.extractLinks

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource
import norrarix.ott.data.catalog.user.UserPlaylistCatalogSource
import norrarix.ott.data.catalog.user.UserPlaylistStore
import norrarix.ott.data.catalog.xtream.XtreamCatalogSource

class LiveTvCatalogRepository(
    private val xtream: XtreamCatalogSource,
    private val supabase: SupabaseCatalogSource,
    private val userPlaylists: UserPlaylistCatalogSource,
    private val userPlaylistStore: UserPlaylistStore,
) {
    @Volatile private var lastSource: String? = null
    @Volatile private var lastSyncedKey: String? = null
    /** Channels seen in the latest reads, by id, for their own stream URL. */
    private val knownChannels = ConcurrentHashMap<String, CatalogChannel>()

    /**
     * With no active user playlist the key is "app"; repeated equal keys are not emitted again.
     */
    val catalogKey: kotlinx.coroutines.flow.Flow<String> =
        userPlaylistStore.activeId
            .map { it ?: APP_KEY }
            .distinctUntilChanged()

    // A selected user playlist wins over the configured app source.
    suspend fun active(): CatalogSource {
        // A selected user playlist takes priority over the configured source.
        if (userPlaylistStore.active() != null) return userPlaylists
        val src = AppConfig.catalogSource
        if (src != lastSource) {
            lastSource = src
        }
        // Any value other than "supabase", including null, falls back to xtream.
        return when (src) { "supabase" -> supabase; else -> xtream }
    }

    suspend fun currentCatalogKey(): String = catalogKey.first()

    suspend fun getPackages(): List<CatalogPackage> = active().getPackages()

    suspend fun getChannels(packageId: String): List<CatalogChannel> =
        active().getChannels(packageId)

    /** The channel's own stream first (when it has one), then the source's other servers. */
    suspend fun getChannelSources(channelId: String): Result<List<ChannelSource>> = catching {
        val sources = active().getChannelSources(channelId)
        val channel = knownChannels[channelId]
        val own = channel?.m3u8Url.orEmpty()
        if (own.isBlank() || sources.any { it.url == own }) sources
        else listOf(ChannelSource(name = channel!!.name, url = own, id = channelId, channelId = channelId)) + sources
    }

    suspend fun getAudioSources(): Result<List<AudioSource>> = catching {
        active().getAudioSources()
    }

    suspend fun getAllChannels(): Result<List<CatalogChannel>> = catching {
        remember(active().getAllChannels())
    }

    /**
     * What is stored on the device, without a network call; null when nothing is stored. Xtream
     * fetches channels per package, so its catalog holds packages only.
     */
    suspend fun cachedCatalog(): LiveTvCatalog? = runCatching {
        val src = active()
        val packages = src.getPackages()
        if (packages.isEmpty()) return null
        val channels = if (src === xtream) emptyList() else remember(src.getAllChannels())
        LiveTvCatalog(responseKey(packages, channels), packages, channels)
    }.getOrNull()

    /** Syncs when due, then reads the catalog; a failed sync with nothing stored is an error. */
    suspend fun getCatalog(): Result<LiveTvCatalog> = catching {
        val outcome = syncIfNeeded(force = false)
        val src = active()
        val packages = src.getPackages()
        if (packages.isEmpty() && outcome is SyncFailed) throw IOException(outcome.message)
        val channels = if (src === xtream) emptyList() else remember(src.getAllChannels())
        LiveTvCatalog(responseKey(packages, channels), packages, channels)
    }

    /** True when the sync brought a changed catalog. */
    suspend fun syncChanges(): Result<Boolean> = catching {
        when (val outcome = syncIfNeeded(force = false)) {
            is SyncSucceeded -> true
            is SyncFailed -> throw IOException(outcome.message)
            else -> false
        }
    }

    suspend fun getPackageChannels(packageId: String): Result<LiveTvCatalog> = catching {
        val channels = remember(active().getChannels(packageId))
        LiveTvCatalog("${currentCatalogKey()}:$packageId:${channels.hashCode()}", emptyList(), channels)
    }

    /**
     * Order ids were always kept by [norrarix.ott.data.datastore.LiveTvOrderStore]; no catalog
     * source of this version holds an order of its own, so there is nothing to move.
     */
    suspend fun migrateLegacyLiveTvOrderIfNeeded() = Unit

    /** Live matches from the page at live_events_base_url; empty when live events are off. */
    suspend fun getFootfyEvents(): List<FootfyEvent> {
        if (!AppConfig.preferences.getBoolean("live_events_enabled")) return emptyList()
        if (AppConfig.preferences.getString("live_events_base_url").isBlank()) return emptyList()
        return withContext(Dispatchers.IO) { LiveScoreFetcher.fetch() }
    }

    /** The playable links found behind the event's page, in the order found. */
    suspend fun getFootfyEventSources(event: FootfyEvent): List<ChannelSource> =
        withContext(Dispatchers.IO) { extractLinks(event.streamUrl) }.mapIndexed { index, link ->
            ChannelSource(
                name = "Server ${index + 1}",
                url = link.url,
                userAgent = link.userAgent,
                referrer = link.referer,
                id = "${event.id}-$index",
                channelId = event.id,
                sortOrder = index,
                origin = link.origin,
                cookie = link.cookie,
            )
        }

    private fun remember(channels: List<CatalogChannel>): List<CatalogChannel> {
        channels.forEach { knownChannels[it.id] = it }
        return channels
    }

    private suspend fun responseKey(packages: List<CatalogPackage>, channels: List<CatalogChannel>): String =
        "${currentCatalogKey()}:${packages.hashCode()}:${channels.hashCode()}"

    /** Like runCatching, but a cancelled caller stays cancelled. */
    private inline fun <T> catching(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun pollLiveUpdate(activePackageId: String): Boolean {
        val src = active()
        // User playlists are never polled here and always report no update.
        return when {
            src == xtream -> xtream.refreshLiveChanges(activePackageId)
            // Only a completed sync counts as an update; pending or other outcomes report false.
            src == supabase -> supabase.syncIfNeeded(force = false) is SyncSucceeded
            else -> false
        }
    }

    suspend fun syncIfNeeded(force: Boolean = false): SyncOutcome {
        val src = active()
        // Playlists key by their id, app sources by "app:<source>", so switching either the
        // playlist or the app source counts as a catalog change.
        val key = if (src === userPlaylists) currentCatalogKey()
        else "$APP_KEY:${AppConfig.catalogSource}"
        val outcome = src.syncIfNeeded(force)
        // The first sync has no earlier key and is never treated as a switch.
        val keyChanged = lastSyncedKey != null && lastSyncedKey != key
        lastSyncedKey = key
        // After switching catalogs, report the new catalog's package count.
        if (keyChanged && outcome is SyncPending) {
            val packages = src.getPackages()
            return SyncSucceeded(packages.size)
        }
        return outcome
    }

    private companion object {
        const val TAG = "LiveTvCatalog"
        const val APP_KEY = "app"
    }
}
