/*
 * Keeps a Room cache of Xtream live-TV categories and streams in step with the configured hosts,
 * and turns cached rows into playable channels. syncIfNeeded decides from the stored meta row,
 * AppConfig.dataVersion and the cache age whether to fetch categories. refreshLiveChanges compares
 * remote categories and the active package's streams with the stored rows and writes only what
 * differs. Both hold syncMutex, so they never overlap. Channel lists are fetched lazily by
 * getChannels and getAllChannels, which record freshness in freshPackageIds and allChannelsFresh;
 * the syncs reset that state whenever the package list changes.
 */
package norrarix.ott.data.catalog.xtream

import androidx.room.withTransaction
import app.core.AppConfig
import app.core.AudioSource
import app.core.CatalogChannel
import app.core.CatalogPackage
import app.core.XtreamStream
import app.core.CatalogSource
import app.core.ChannelSource
import app.core.StreamException
import app.core.SyncFailed
import app.core.SyncOutcome
import app.core.SyncSkipped
import app.core.SyncSucceeded
import app.core.SyncUpToDate
import app.core.XtreamCategory
import app.core.XtreamCredentials
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import norrarix.ott.data.local.dao.CatalogDao
import norrarix.ott.data.local.database.AppDatabase
import norrarix.ott.data.local.entity.CatalogChannelEntity
import norrarix.ott.data.local.entity.CatalogMetaEntity
import norrarix.ott.data.local.entity.CatalogPackageEntity

/**
 * Live TV catalog backed by Xtream hosts. Implements the backend-agnostic [CatalogSource] over [CatalogDao]
 * under its own `backend` discriminator ([BACKEND_ID]).
 *
 * The sync is throttled by [AppConfig]: it is skipped when packages are present, the catalog is younger than
 * [AppConfig.cacheDurationSeconds] and [AppConfig.dataVersion] hasn't changed, unless forced.
 */
class XtreamCatalogSource(
    internal val db: AppDatabase,
    internal val dao: CatalogDao,
    internal val service: XtreamService,
    private val accountStore: XtreamAccountStore,
) : CatalogSource {
    /**
     * Serialises syncIfNeeded and refreshLiveChanges so their read-compare-write passes over
     * package rows cannot interleave; the channel getters do not take it.
     */
    private val syncMutex = Mutex()
    /** Guards credential acquisition so concurrent callers don't each provision a new account. */
    private val accountMutex = Mutex()

    /** Packages whose channels were refreshed in this session. */
    internal val freshPackageIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Returns SyncSkipped when no hosts are configured, SyncUpToDate when nothing called for a
     * sync or the package list came back identical, SyncSucceeded with the package count when it
     * changed, and SyncFailed carrying the error message on any other failure.
     */
    override suspend fun syncIfNeeded(force: Boolean): SyncOutcome = syncMutex.withLock {
        var outcome: SyncOutcome = SyncUpToDate
        val hostList = hosts()
        if (hostList.isEmpty()) return@withLock SyncSkipped

        val meta = dao.getMeta(BACKEND_ID)
        val version = AppConfig.dataVersion
        val now = System.currentTimeMillis()
        val existing = dao.getPackages(BACKEND_ID)
        // A missing meta row also counts as outdated, since null never equals the current version.
        val outdated = meta?.dataVersion != version
        // Seconds are scaled to milliseconds: with 600 s configured, a sync made exactly 600,000
        // ms ago is already expired because the test is >=.
        val expired = meta == null || (now - meta.lastSyncAtMs) >= AppConfig.cacheDurationSeconds * 1000
        val needSync = force || outdated || expired || existing.isEmpty()
        if (!needSync) return@withLock outcome

        try {
            // No meta row for this backend yet: clear rows left behind by other backends first.
            if (meta == null) pruneOtherBackends()

            val remote = withAccount { account -> service.liveCategories(hostList, account) }

            // Categories without an id are dropped, but sortOrder keeps the remote index, so [A,
            // blank, B] yields sortOrders 0 and 2.
            val packages = remote.mapIndexedNotNull { index, category ->
                val id = category.categoryId?.trim().orEmpty()
                if (id.isEmpty()) return@mapIndexedNotNull null
                val name = category.categoryName?.trim().orEmpty().ifBlank { id }
                CatalogPackageEntity(BACKEND_ID, id, name, "", "", true, index, "")
            }
            // Packages only force a rebuild on a new data version or when the visible catalog actually changed.
            val packagesChanged = outdated || packages.map { it.id to it.name } != existing.map { it.id to it.name }

            // Prune, insert and the meta stamp commit together; the meta row is stamped even when
            // packages are unchanged, which restarts the expiry clock.
            db.withTransaction {
                if (packagesChanged) {
                    dao.pruneStalePackages(BACKEND_ID, packages.map { it.id })
                }
                // A version change rewrites the package rows even when ids and names match.
                if (packagesChanged || outdated) {
                    dao.insertPackages(packages)
                }
                dao.upsertMeta(CatalogMetaEntity(BACKEND_ID, version, "", now))
            }

            // Clearing these flags makes the next getChannels or getAllChannels call fetch from
            // the network again instead of trusting rows from an earlier version.
            if (outdated || force) {
                freshPackageIds.clear()
                allChannelsFresh = false
            }
            packages.size
            if (packagesChanged) {
                freshPackageIds.clear()
                allChannelsFresh = false
            }
            // Only a changed package list reports success, so a forced sync that finds identical
            // packages still returns SyncUpToDate.
            if (packagesChanged) outcome = SyncSucceeded(packages.size)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            error.message
            outcome = SyncFailed(error.message ?: "unavailable")
        }
        outcome
    }

    /**
     * Returns true when the package list or the active package's channels were rewritten, and
     * false when there are no hosts, nothing changed or a non-cancellation error occurred. Unlike
     * syncIfNeeded it also compares sortOrder, so a reordering alone counts as a change.
     */
    suspend fun refreshLiveChanges(activePackageId: String?): Boolean = syncMutex.withLock {
        val hostList = hosts()
        if (hostList.isEmpty()) return@withLock false
        try {
            // Calls account() directly, so a StreamException here is not retried with new
            // credentials and ends up returning false.
            val account = account()
            // Categories and the active package's streams are fetched in parallel; if either
            // fails, the scope cancels the other and the error reaches the catch below.
            val (remoteCategories, remoteChannels) = coroutineScope {
                val categories = async { service.liveCategories(hostList, account) }
                val channels = activePackageId?.let { packageId ->
                    async { service.liveStreams(hostList, account, packageId) }
                }
                categories.await() to channels?.await()
            }
            val now = System.currentTimeMillis()
            val version = AppConfig.dataVersion
            val storedPackages = dao.getPackages(BACKEND_ID)
            val packages = remoteCategories.mapIndexedNotNull { index, category ->
                val id = category.categoryId?.trim().orEmpty()
                if (id.isEmpty()) return@mapIndexedNotNull null
                val name = category.categoryName?.trim().orEmpty().ifBlank { id }
                CatalogPackageEntity(BACKEND_ID, id, name, "", "", true, index, "")
            }
            val packageSignature = packages.map { Triple(it.id, it.name, it.sortOrder) }
            val storedPackageSignature = storedPackages.map { Triple(it.id, it.name, it.sortOrder) }
            val packagesChanged = packageSignature != storedPackageSignature
            var activePackageChanged = false
            // Only kept when the active package's channels differ from the stored rows.
            val activeChannels = if (activePackageId != null && remoteChannels != null) {
                val remoteEntities = toEntities(remoteChannels) { activePackageId }
                val storedEntities = dao.getChannelsForPackage(BACKEND_ID, activePackageId)
                // Only id, name and logo are compared, in list order, so changes to other fields
                // such as channel numbers do not trigger a rewrite.
                activePackageChanged = remoteEntities.map { Triple(it.id, it.name, it.logoUrl) } !=
                    storedEntities.map { Triple(it.id, it.name, it.logoUrl) }
                if (activePackageChanged) remoteEntities else null
            } else {
                null
            }
            if (packagesChanged || activePackageChanged) {
                db.withTransaction {
                    if (packagesChanged) {
                        dao.pruneStalePackages(BACKEND_ID, packages.map { it.id })
                        dao.insertPackages(packages)
                    }
                    if (activePackageChanged && activePackageId != null && activeChannels != null) {
                        // Removes the package's current rows by id before inserting the new set,
                        // so streams that disappeared remotely leave the cache.
                        dao.deleteChannelsByIds(dao.getChannelsForPackage(BACKEND_ID, activePackageId).map { it.id })
                        dao.insertChannels(activeChannels)
                    }
                    // Here the meta row is stamped only when something was written, unlike
                    // syncIfNeeded.
                    dao.upsertMeta(CatalogMetaEntity(BACKEND_ID, version, "", now))
                }
                if (packagesChanged) {
                    freshPackageIds.clear()
                    allChannelsFresh = false
                }
                // The active package is marked fresh whenever its streams were fetched, even when
                // unchanged, so getChannels will not fetch them again.
                if (activePackageId != null && remoteChannels != null) {
                    freshPackageIds.add(activePackageId)
                }
                activePackageChanged
            }
            packagesChanged || activePackageChanged
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            error.message
            false
        }
    }

    /**
     * The credentials to use: the stored account unless [forceNew], otherwise a freshly provisioned one from
     * the configured provision URL (or the first host's /provision.php), which is then stored.
     */
    suspend fun account(forceNew: Boolean = false): XtreamCredentials = accountMutex.withLock {
        if (!forceNew) accountStore.get()?.let { return@withLock it }
        // Clearing first means that if provisioning throws, no account is stored and the next call
        // tries to provision again.
        accountStore.clear()

        // With no configured URL the first host is used: a host value H gives H/provision.php, and
        // an empty host list leaves the URL blank, which throws below.
        val provisionUrl = AppConfig.preferences.getString("xtream_provision_url").trim().ifBlank {
            AppConfig.xtreamHosts.firstOrNull()?.let { "$it/provision.php" }.orEmpty()
        }
        if (provisionUrl.isBlank()) throw IOException("xtream provision url not configured")
        service.provision(provisionUrl, AppConfig.preferences.getString("xtream_provision_key").trim(), accountStore.deviceSeed())
            .also { accountStore.save(it) }
    }

    /**
     * Every host × output format as a playable source, minus the first pair, which is the default stream
     * already used by [toDomain].
     */
    override suspend fun getChannelSources(channelId: String): List<ChannelSource> {
        // Without a stored account there are no sources; this path never provisions.
        val account = accountStore.get() ?: return emptyList()
        val output = AppConfig.xtreamOutput
        // Configured format first, then the alternative: "ts" gives [ts, m3u8]; any other value
        // gives [that value, ts].
        val outputs = listOf(output, if (output == "ts") "m3u8" else "ts")
        // Example: two hosts with output ts give pairs (0,ts), (0,m3u8), (1,ts), (1,m3u8).
        // Dropping the first leaves three sources with sortOrder 0 to 2 and ids channelId-0-m3u8,
        // channelId-1-ts and channelId-1-m3u8.
        return hosts()
            .flatMapIndexed { hostIndex, host -> outputs.map { format -> Triple(hostIndex, host, format) } }
            .drop(1)
            .mapIndexed { index, (hostIndex, host, format) ->
                ChannelSource(
                    id = "$channelId-$hostIndex-$format",
                    channelId = channelId,
                    name = "Server ${hostIndex + 1} (${format.uppercase(Locale.ROOT)})",
                    url = service.streamUrl(host, account, channelId, format),
                    sortOrder = index,
                )
            }
    }

    /**
     * Inactive packages are filtered out here, although rows from syncs are created active.
     */
    override suspend fun getPackages(): List<CatalogPackage> =
        dao.getPackages(BACKEND_ID).filter { it.isActive }.map {
            CatalogPackage(
                id = it.id,
                name = it.name,
                description = it.description,
                logoUrl = it.logoUrl,
                isActive = it.isActive,
                sortOrder = it.sortOrder,
            )
        }

    /**
     * Each package's channels are fetched at most once per session until a sync clears
     * freshPackageIds. On failure, cached rows are returned if any exist; otherwise the error
     * propagates.
     */
    override suspend fun getChannels(packageId: String): List<CatalogChannel> {
        if (packageId !in freshPackageIds) {
            refreshOrFallBack({ dao.getChannelsForPackage(BACKEND_ID, packageId).isNotEmpty() }) {
                val remoteChannels = withAccount { account -> service.liveStreams(hosts(), account, packageId) }
                val entities = toEntities(remoteChannels) { packageId }
                db.withTransaction {
                    dao.deleteChannelsByIds(dao.getChannelsForPackage(BACKEND_ID, packageId).map { it.id })
                    dao.insertChannels(entities)
                }
                // Marked fresh only after the transaction committed, so a failed write is retried
                // on the next call.
                freshPackageIds.add(packageId)
            }
        }
        return toDomain(dao.getChannelsForPackage(BACKEND_ID, packageId))
    }

    // Set once the full channel list has been refreshed in this session.
    @Volatile
    internal var allChannelsFresh = false

    /**
     * Replaces every channel row of this backend with the full remote list and files each stream
     * under its own categoryId, which is blank when the stream has none.
     */
    override suspend fun getAllChannels(): List<CatalogChannel> {
        if (!allChannelsFresh) {
            refreshOrFallBack({ dao.getChannels(BACKEND_ID).isNotEmpty() }) {
                val remoteChannels = withAccount { account -> service.liveStreams(hosts(), account, null) }
                val entities = toEntities(remoteChannels) { it.categoryId.orEmpty() }
                db.withTransaction {
                    dao.deleteChannels(BACKEND_ID)
                    dao.insertChannels(entities)
                }
                allChannelsFresh = true
            }
        }
        return toDomain(dao.getChannels(BACKEND_ID))
    }

    override suspend fun getAudioSources(): List<AudioSource> = emptyList()

    /** The configured Xtream hosts, in order. */
    internal fun hosts(): List<String> =
        AppConfig.xtreamHosts

    /**
     * Runs [refresh] (which writes through to Room). If it throws but the cache is non-empty, the failure is
     * swallowed; only a failure with nothing cached propagates. Cancellation is never swallowed.
     */
    private suspend fun refreshOrFallBack(hasCache: suspend () -> Boolean, refresh: suspend () -> Unit) {
        try {
            refresh()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The cache check runs only after a failure, against the rows currently stored.
            if (!hasCache()) throw error
            error.message
        }
    }

    internal suspend fun pruneOtherBackends() {
        // Pruning failures are ignored so the sync continues with leftover rows in place.
        runCatching { db.withTransaction { dao.deleteOtherBackends(BACKEND_ID) } }.onFailure { error -> error.message }
    }

    /**
     * Streams without an id are dropped; the trimmed stream id serves as both row id and stream
     * key. num is trimmed and parsed, so " 12 " gives 12 and "12a" or a missing value gives 0.
     * sortOrder is the input index, including skipped items.
     */
    internal fun toEntities(
        items: List<XtreamStream>,
        packageIdOf: (XtreamStream) -> String,
    ): List<CatalogChannelEntity> =
        items.mapIndexedNotNull { index, channel ->
            val streamKey = channel.streamId?.trim().orEmpty()
            if (streamKey.isEmpty()) return@mapIndexedNotNull null
            val packageId = packageIdOf(channel)
            val name = channel.name?.trim().orEmpty().ifBlank { streamKey }
            val logoUrl = channel.streamIcon ?: ""
            val category = channel.categoryId ?: ""
            val channelNumber = channel.num?.trim()?.toIntOrNull() ?: 0
            CatalogChannelEntity(
                BACKEND_ID,
                streamKey,
                packageId,
                name,
                logoUrl,
                "",
                streamKey,
                category,
                channelNumber,
                index,
                true,
                "",
            )
        }

    /**
     * Inactive rows are dropped. URLs are built from the first host and the configured output
     * format, and become blank when no host is configured or credentials cannot be obtained.
     * account() may provision a new account when none is stored.
     */
    private suspend fun toDomain(rows: List<CatalogChannelEntity>): List<CatalogChannel> {
        // runCatching would also catch cancellation, so it is rethrown here instead of turning
        // into blank URLs.
        val account = runCatching { account() }.onFailure { if (it is CancellationException) throw it }.getOrNull()
        val host = hosts().firstOrNull()
        val output = AppConfig.xtreamOutput
        return rows.filter { it.isActive }.map { entity ->
            CatalogChannel(
                id = entity.id,
                packageId = entity.packageId,
                name = entity.name,
                logoUrl = entity.logoUrl,
                m3u8Url = if (account != null && host != null) {
                    service.streamUrl(host, account, entity.streamKey, output)
                } else {
                    ""
                },
                category = entity.category,
                channelNumber = entity.channelNumber,
                sortOrder = entity.sortOrder,
            )
        }
    }

    /**
     * Runs [block] with the current credentials. On a [StreamException] fresh credentials are provisioned and
     * the block is retried once.
     */
    internal suspend fun <T> withAccount(block: suspend (XtreamCredentials) -> T): T =
        try {
            // account() may itself provision; a StreamException raised by it also leads to the
            // single retry.
            block(account())
        } catch (e: StreamException) {
            e.message
            // Only one retry: a failure with the new credentials propagates to the caller.
            block(account(forceNew = true))
        }

    private companion object {
        /** `channels.backend` discriminator: this row cache belongs to the Xtream provider. */
        const val BACKEND_ID = "xtream"
        const val TAG = "LiveTvCatalog"
    }
}
