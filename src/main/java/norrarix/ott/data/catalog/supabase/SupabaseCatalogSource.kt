/*
 * Keeps a per-backend copy of packages, channels, channel sources and audio sources in Room and
 * answers every read from that local copy. syncIfNeeded runs under a mutex and works in steps: it
 * resolves the backend config, handles a backend switch by pruning other backends' rows and
 * bumping catalogRevision, and then picks either a full reload or a delta fetched since the stored
 * lastUpdatedAt watermark. Both sync paths write inside one database transaction and end by
 * upserting the meta row. Reads get the backend id from currentBackendId, which caches it in
 * activeBackendId, then drop inactive rows and sort with fixed comparators.
 */
package norrarix.ott.data.catalog.supabase

import androidx.room.withTransaction
import app.core.AudioSource
import app.core.BackendConfig
import app.core.BackendDefaults
import app.core.CatalogChannel
import app.core.CatalogMapper
import app.core.CatalogPackage
import app.core.CatalogSource
import app.core.CatalogSyncWriter
import app.core.ChannelSource
import app.core.SyncFailed
import app.core.SyncOutcome
import app.core.SyncSkipped
import app.core.SyncSucceeded
import app.core.SyncUpToDate
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import norrarix.ott.data.catalog.config.BackendConfigStore
import norrarix.ott.data.catalog.remote.SupabaseCatalogService
import norrarix.ott.data.catalog.remote.fetchCatalog
import norrarix.ott.data.catalog.remote.fetchDelta
import norrarix.ott.data.local.dao.CatalogDao
import norrarix.ott.data.local.database.AppDatabase
import norrarix.ott.data.local.entity.CatalogAudioSourceEntity
import norrarix.ott.data.local.entity.CatalogChannelEntity
import norrarix.ott.data.local.entity.CatalogChannelSourceEntity
import norrarix.ott.data.local.entity.CatalogMetaEntity
import norrarix.ott.data.local.entity.CatalogPackageEntity
import java.util.concurrent.CancellationException

/**
 * Catalog source that serves reads from the Room database ([CatalogDao]) and keeps it
 * in sync with the [SupabaseCatalogService]; performs a delta sync when the backend
 * advertises a newer data version.
 */
class SupabaseCatalogSource(
    private val db: AppDatabase,
    internal val dao: CatalogDao,
    internal val service: SupabaseCatalogService,
    private val backendConfigStore: BackendConfigStore
) : CatalogSource {
    /**
     * Serializes syncIfNeeded calls so two syncs never interleave their deletes and upserts or
     * race on activeBackendId.
     */
    private val syncMutex = Mutex()
    /**
     * Incremented only when syncIfNeeded detects a backend switch, so observers of catalogRevision
     * can reload lists that belonged to the previous backend.
     */
    private val _catalogRevision = MutableStateFlow(0)
    val catalogRevision: StateFlow<Int> = _catalogRevision.asStateFlow()

    /**
     * Ties on sortOrder fall back to case-insensitive name and then id, so the order is total and
     * repeatable; e.g. two packages with sortOrder 1 named "b" and "A" come out as "A", "b".
     */
    private val packageOrder = compareBy<CatalogPackageEntity>(
        { it.sortOrder }, { it.name.lowercase() }, { it.id }
    )
    /**
     * Channels add channelNumber between sortOrder and name.
     */
    private val channelOrder = compareBy<CatalogChannelEntity>(
        { it.sortOrder }, { it.channelNumber }, { it.name.lowercase() }, { it.id }
    )
    private val sourceOrder = compareBy<CatalogChannelSourceEntity>(
        { it.sortOrder }, { it.name.lowercase() }, { it.id }
    )
    private val audioOrder = compareBy<CatalogAudioSourceEntity>(
        { it.sortOrder }, { it.name.lowercase() }, { it.id }
    )

    /**
     * Cached backend id shared by reads and sync. It is Volatile so that readers on other threads,
     * which never take the sync lock, see a value written inside it.
     */
    @Volatile
    private var activeBackendId: String? = null

    /**
     * Resolution order is the cached value, then the stored active id, then the resolved config's
     * non-blank backendId, then BackendDefaults, and finally the literal "default" if that is
     * blank too. Store failures are swallowed by runCatching and treated as absent. The result is
     * cached, so later calls never touch the store.
     */
    suspend fun currentBackendId(): String {
        activeBackendId?.let { return it }
        val stored = runCatching { backendConfigStore.getActiveBackendId() }.getOrNull()
        if (stored != null) {
            activeBackendId = stored
            return stored
        }
        val resolvedConfig = runCatching { backendConfigStore.resolve() }.getOrNull()
        val resolved = resolvedConfig?.backendId?.takeIf { it.isNotBlank() }
        val backendId = (resolved ?: BackendDefaults.defaultBackendId()).ifBlank { "default" }
        activeBackendId = backendId
        return backendId
    }

    override suspend fun syncIfNeeded(force: Boolean): SyncOutcome {
        return syncMutex.withLock {
            // A failing resolve falls back to BackendConfig.EMPTY instead of throwing. A blank
            // backendId maps to "default", the same fallback that currentBackendId uses.
            val resolvedConfig = runCatching { backendConfigStore.resolve() }.getOrDefault(BackendConfig.EMPTY)
            val currentBackendId = resolvedConfig.backendId.ifBlank { "default" }
            // Prefers the in-memory id, then the stored one, and otherwise equals
            // currentBackendId, so a first run with nothing stored is not treated as a backend
            // change.
            val previousBackendId = activeBackendId ?: runCatching {
                backendConfigStore.getActiveBackendId()
            }.getOrNull() ?: currentBackendId

            // Seeds the cache even when the checks below skip the sync, so reads keep using the
            // previous backend's rows.
            if (activeBackendId == null) {
                activeBackendId = previousBackendId
            }

            // These checks come after the cache is seeded but before any write, so an unconfigured
            // backend leaves the database untouched.
            if (!resolvedConfig.provided) return@withLock SyncSkipped
            if (resolvedConfig.projectUrl.isBlank() || resolvedConfig.anonKey.isBlank()) {
                return@withLock SyncSkipped
            }

            // On a switch, every other backend's rows are pruned and the revision is bumped before
            // the new backend's data is fetched. A switch also forces a full sync below.
            val backendChanged = previousBackendId != currentBackendId
            if (backendChanged) {
                activeBackendId = currentBackendId
                runCatching { backendConfigStore.setActiveBackendId(currentBackendId) }
                pruneOtherBackends(currentBackendId)
                _catalogRevision.value = _catalogRevision.value + 1
            }

            val localMeta = dao.getMeta(currentBackendId)
            // -1 stands for no local version, so any remote version of 0 or more counts as newer.
            val localVersion = localMeta?.dataVersion ?: -1L
            val localCount = dao.countChannels(currentBackendId)
            val now = System.currentTimeMillis()
            // A stored format below CACHE_FORMAT forces a full reload, and so does a failing read,
            // which yields 0. The format is stamped only after a full sync returns.
            val cacheFormat = runCatching { backendConfigStore.getCacheFormat() }.getOrDefault(0)
            val cacheFormatStale = cacheFormat < CACHE_FORMAT

            // Any of these conditions forces a full reload. Otherwise only a delta since
            // lastUpdatedAt is fetched, and that needs a non-blank watermark.
            val shouldFullSync =
                force || backendChanged || cacheFormatStale || localMeta == null ||
                        localCount == 0 || localMeta.lastUpdatedAt.isBlank()

            try {
                val outcome: SyncOutcome
                if (shouldFullSync) {
                    // The version lookup runs at the same time as the catalog fetch.
                    // coroutineScope waits for both, and a failure in either cancels the other and
                    // propagates to the catch below.
                    outcome = coroutineScope {
                        val remoteVersionCall = async { remoteVersionOf(resolvedConfig) }
                        performFullSync(resolvedConfig, currentBackendId, remoteVersionCall, now)
                    }
                    runCatching { backendConfigStore.setCacheFormat(CACHE_FORMAT) }
                } else {
                    val remoteVersion = remoteVersionOf(resolvedConfig)
                    // If the remote version is equal or older, nothing is fetched; only fetchedAt
                    // is refreshed, keeping the existing version and watermark. E.g. local 7 and
                    // remote 7 give UpToDate.
                    if (remoteVersion <= localVersion) {
                        dao.upsertMeta(
                            CatalogMetaEntity(
                                backendId = currentBackendId,
                                dataVersion = localVersion,
                                lastUpdatedAt = localMeta?.lastUpdatedAt ?: "",
                                lastSyncAtMs = now
                            )
                        )
                        return@withLock SyncUpToDate
                    }
                    // localMeta is non-null here because a null meta always takes the full-sync
                    // branch.
                    outcome = performSync(
                        config = resolvedConfig,
                        backendId = currentBackendId,
                        since = localMeta!!.lastUpdatedAt,
                        remoteVersion = remoteVersion,
                        nowMs = now
                    )
                }

                // The active id is persisted only after a sync completes without throwing.
                activeBackendId = currentBackendId
                runCatching { backendConfigStore.setActiveBackendId(currentBackendId) }
                outcome
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (e: Exception) {
                SyncFailed(e.message ?: "unavailable")
            }
        }
    }

    /**
     * Replaces the backend's packages, channels, channel sources and audio sources in one
     * transaction (CatalogSyncWriter), so readers
     * never see a half-cleared catalog. The remote version is awaited after the catalog fetch and
     * before the transaction starts. The watermark for later deltas is the largest non-blank
     * package updatedAt, or blank if there is none, and a blank watermark forces another full sync
     * next time.
     */
    suspend fun performFullSync(
        config: BackendConfig,
        backendId: String,
        remoteVersionCall: Deferred<Long>,
        nowMs: Long
    ): SyncOutcome = coroutineScope {
        val catalog = service.fetchCatalog(config)
        val remoteVersion = remoteVersionCall.await()
        db.withTransaction {
            // Sources arrive nested under their channels, each carrying its channel's id.
            CatalogSyncWriter(
                this@SupabaseCatalogSource,
                dao.getPackages(backendId), dao.getChannels(backendId),
                dao.getChannelSources(backendId), dao.getAudioSources(backendId),
                catalog.packages, catalog.channels, catalog.channels.flatMap { it.sources }, catalog.audioSources,
                backendId, nowMs, remoteVersion, maxUpdatedAt("", catalog.packages.map { it.updatedAt }),
            ).write()
        }
        SyncSucceeded(catalog.packages.size)
    }

    /**
     * Applies a delta inside one transaction, in the order packages, channels, audio sources. Each
     * row is deleted when flagged isDeleted and upserted otherwise. The new meta row carries the
     * remote version and the advanced watermark.
     */
    private suspend fun performSync(
        config: BackendConfig,
        backendId: String,
        since: String,
        remoteVersion: Long,
        nowMs: Long
    ): SyncOutcome = coroutineScope {
        val delta = service.fetchDelta(config, since)

        db.withTransaction {
            delta.packages.forEach { pkg ->
                if (pkg.isDeleted) {
                    dao.deletePackages(backendId, listOf(pkg.id))
                    // Deleting a package also removes the channels listed under it.
                    dao.deleteChannelsForPackage(backendId, pkg.id)
                } else {
                    dao.upsertPackages(listOf(CatalogMapper.pkg(pkg, backendId)))
                }
            }
            delta.channels.forEach { channel ->
                if (channel.isDeleted) {
                    dao.deleteChannels(backendId, listOf(channel.id))
                    dao.deleteChannelSources(backendId, listOf(channel.id))
                } else {
                    dao.upsertChannels(listOf(CatalogMapper.channel(channel, backendId)))
                    // For an updated channel, sources with the incoming ids are first deleted in
                    // chunks and then upserted again from the delta.
                    deleteInChunks(channel.sources.map { it.id }) { chunk ->
                        dao.deleteChannelSources(backendId, chunk)
                    }
                    dao.upsertChannelSources(channel.sources.map { CatalogMapper.channelSource(channel.id, it, backendId) })
                }
            }
            delta.audioSources.forEach { audio ->
                if (audio.isDeleted) {
                    dao.deleteAudioSources(backendId, listOf(audio.id))
                } else {
                    dao.upsertAudioSources(listOf(CatalogMapper.audioSource(audio, backendId)))
                }
            }

            // Seeding with since keeps the watermark from moving backward when the delta is empty
            // or holds only older values.
            val newWatermark = maxUpdatedAt(
                since,
                delta.packages.map { it.updatedAt } +
                        delta.channels.map { it.updatedAt } +
                        delta.audioSources.map { it.updatedAt }
            )
            dao.upsertMeta(
                CatalogMetaEntity(
                    backendId = backendId,
                    dataVersion = remoteVersion,
                    lastUpdatedAt = newWatermark,
                    lastSyncAtMs = nowMs
                )
            )
        }
        SyncSucceeded(delta.packages.size)
    }

    /**
     * Takes the higher of the config's dataVersion and the fetched app config's dataVersion. A
     * null app config contributes Long.MIN_VALUE, so the config value wins.
     */
    suspend fun remoteVersionOf(config: BackendConfig): Long = maxOf(
        config.dataVersion,
        service.fetchAppConfig(config)?.dataVersion ?: Long.MIN_VALUE
    )

    override suspend fun getPackages(): List<CatalogPackage> {
        val backendId = currentBackendId()
        // Returns only active packages, sorted by packageOrder and copied field by field into
        // CatalogPackage.
        return dao.getPackages(backendId)
            .filter { it.isActive }
            .sortedWith(packageOrder)
            .map { CatalogPackage(it.id, it.name, it.description, it.logoUrl, it.isActive, it.sortOrder) }
    }

    override suspend fun getChannels(packageId: String): List<CatalogChannel> {
        val backendId = currentBackendId()
        return dao.getChannelsForPackage(backendId, packageId)
            .filter { it.isActive }
            .sortedWith(channelOrder)
            .map(CatalogMapper::toCatalogChannel)
    }

    override suspend fun getAllChannels(): List<CatalogChannel> {
        val backendId = currentBackendId()
        // A channel is listed only if both it and its package are active. Package ids go into a
        // HashSet so each membership check is constant time.
        val activePackageIds = dao.getPackages(backendId).filter { it.isActive }.mapTo(HashSet()) { it.id }
        return dao.getChannels(backendId)
            .filter { it.isActive && it.packageId in activePackageIds }
            .sortedWith(channelOrder)
            .map(CatalogMapper::toCatalogChannel)
    }

    override suspend fun getChannelSources(channelId: String): List<ChannelSource> {
        val backendId = currentBackendId()
        // Returns only active sources for the channel, ordered by sourceOrder.
        return dao.getChannelSources(backendId, channelId)
            .filter { it.isActive }
            .sortedWith(sourceOrder)
            .map {
                ChannelSource(
                    id = it.id,
                    channelId = it.channelId,
                    name = it.name,
                    url = it.url,
                    userAgent = it.userAgent,
                    referrer = it.referrer,
                    drmScheme = it.drmScheme,
                    drmLicenseUrl = it.drmLicenseUrl,
                    sortOrder = it.sortOrder,
                    isActive = it.isActive
                )
            }
    }

    override suspend fun getAudioSources(): List<AudioSource> {
        val backendId = currentBackendId()
        // Returns only active audio sources, ordered by audioOrder.
        return dao.getAudioSources(backendId)
            .filter { it.isActive }
            .sortedWith(audioOrder)
            .map { AudioSource(it.id, it.name, it.url, it.language, it.isActive, it.sortOrder) }
    }

    private companion object {
        const val TAG = "LiveTvCatalog"
        /**
         * Compared against the stored cache format, so raising this value makes every installation
         * run one full sync.
         */
        const val CACHE_FORMAT = 1
        const val SQLITE_VARIABLE_LIMIT = 900
    }

    /**
     * Splits ids so each delete call binds at most SQLITE_VARIABLE_LIMIT values; e.g. 2,000 ids
     * give calls of 900, 900 and 200. An empty list makes no call.
     */
    suspend fun deleteInChunks(ids: List<String>, del: suspend (List<String>) -> Unit) {
        if (ids.isEmpty()) return
        ids.chunked(SQLITE_VARIABLE_LIMIT).forEach { del(it) }
    }

    /**
     * Compares strings lexicographically, skips blank ones, and returns seed when nothing is
     * larger; e.g. seed "b" with values "a", "" and "c" returns "c".
     */
    fun maxUpdatedAt(seed: String, values: List<String>): String {
        var max = seed
        values.forEach { if (it.isNotBlank() && it > max) max = it }
        return max
    }

    /**
     * Deletes every row whose backend differs from keep, removing sources before channels and
     * packages. It runs in one transaction, so a failure rolls back all of these deletes together.
     */
    suspend fun pruneOtherBackends(keep: String) {
        // Pruning is best-effort; a failure leaves the other backends' rows in place.
        runCatching {
            db.withTransaction {
                dao.deleteChannelSourcesForOtherBackends(keep)
                dao.deleteAudioSourcesForOtherBackends(keep)
                dao.deleteChannelsForOtherBackends(keep)
                dao.deletePackagesForOtherBackends(keep)
                dao.deleteMetaForOtherBackends(keep)
            }
        }.onFailure { }
    }
}
