package norrarix.ott.data.catalog

import app.core.AppConfig
import app.core.AudioSource
import app.core.CatalogChannel
import app.core.CatalogPackage
import app.core.CatalogSource
import app.core.ChannelSource
import app.core.SyncOutcome
import app.core.SyncPending
import app.core.SyncSucceeded

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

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
        val src = AppConfig.catalogSource()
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

    suspend fun getChannelSources(channelId: String): List<ChannelSource> =
        active().getChannelSources(channelId)

    suspend fun getAudioSources(): List<AudioSource> =
        active().getAudioSources()

    suspend fun getAllChannels(): List<CatalogChannel> =
        active().getAllChannels()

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
        else "$APP_KEY:${AppConfig.catalogSource()}"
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
