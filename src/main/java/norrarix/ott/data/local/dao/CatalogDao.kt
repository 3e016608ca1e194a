/*
 * Declares Room queries over five catalogue tables: packages, channels, channel sources, audio
 * sources and meta. Reads and most deletes filter by a backend id, while the ForOtherBackends
 * deletes keep one backend and drop the rest; deleteOtherBackends chains those five. Writes come
 * as upserts, and packages and channels also offer REPLACE inserts. The packages table names its
 * columns in snake case (backend_id, sort_order), unlike the other tables, so queries against it
 * must use those names.
 */
package norrarix.ott.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import norrarix.ott.data.local.entity.CatalogAudioSourceEntity
import norrarix.ott.data.local.entity.CatalogChannelEntity
import norrarix.ott.data.local.entity.CatalogChannelSourceEntity
import norrarix.ott.data.local.entity.CatalogMetaEntity
import norrarix.ott.data.local.entity.CatalogPackageEntity

/**
 * Local copy of the live TV catalogue. Every row carries the backend it came from, so several
 * backends can share the tables and each read is scoped to one backend.
 */
@Dao
interface CatalogDao {
    // ── packages ──
    @Query("SELECT * FROM catalog_packages WHERE backend_id = :backendId")
    suspend fun getPackages(backendId: String): List<CatalogPackageEntity>

    @Upsert
    suspend fun upsertPackages(packages: List<CatalogPackageEntity>)

    /**
     * REPLACE resolves a key conflict by deleting the old row and inserting the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPackages(packages: List<CatalogPackageEntity>)

    /**
     * Clears every package of one backend; other backends' rows stay.
     */
    @Query("DELETE FROM catalog_packages WHERE backend_id = :backendId")
    suspend fun deletePackages(backendId: String)

    /**
     * Deletes only the listed ids, and only within the given backend.
     */
    @Query("DELETE FROM catalog_packages WHERE backend_id = :backendId AND id IN (:ids)")
    suspend fun deletePackages(backendId: String, ids: List<String>)

    /** Drops the backend's packages whose id is not in [keepIds]. */
    @Query("DELETE FROM catalog_packages WHERE backend_id = :backendId AND id NOT IN (:keepIds)")
    suspend fun pruneStalePackages(backendId: String, keepIds: List<String>)

    /**
     * Keeps the packages of the backend named by keep and deletes all others.
     */
    @Query("DELETE FROM catalog_packages WHERE backend_id != :keep")
    suspend fun deletePackagesForOtherBackends(keep: String)

    // ── channels ──
    @Query("SELECT * FROM catalog_channels WHERE backendId = :backendId")
    suspend fun getChannels(backendId: String): List<CatalogChannelEntity>

    /**
     * Unlike getChannels, this read is ordered by sortOrder, ascending.
     */
    @Query("SELECT * FROM catalog_channels WHERE backendId = :backendId AND packageId = :packageId ORDER BY sortOrder")
    suspend fun getChannelsForPackage(backendId: String, packageId: String): List<CatalogChannelEntity>

    /**
     * Counts the backend's channel rows without loading them.
     */
    @Query("SELECT COUNT(*) FROM catalog_channels WHERE backendId = :backendId")
    suspend fun countChannels(backendId: String): Int

    @Upsert
    suspend fun upsertChannels(channels: List<CatalogChannelEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannels(channels: List<CatalogChannelEntity>)

    @Query("DELETE FROM catalog_channels WHERE backendId = :backendId")
    suspend fun deleteChannels(backendId: String)

    @Query("DELETE FROM catalog_channels WHERE backendId = :backendId AND id IN (:ids)")
    suspend fun deleteChannels(backendId: String, ids: List<String>)

    /**
     * Has no backend filter, so a matching id is removed from every backend.
     */
    @Query("DELETE FROM catalog_channels WHERE id IN (:ids)")
    suspend fun deleteChannelsByIds(ids: List<String>)

    /**
     * Removes one package's channels within one backend, leaving the package row itself.
     */
    @Query("DELETE FROM catalog_channels WHERE backendId = :backendId AND packageId = :packageId")
    suspend fun deleteChannelsForPackage(backendId: String, packageId: String)

    /**
     * Keeps the channels of the backend named by keep and deletes all others.
     */
    @Query("DELETE FROM catalog_channels WHERE backendId != :keep")
    suspend fun deleteChannelsForOtherBackends(keep: String)

    // ── channel sources ──
    @Query("SELECT * FROM catalog_channel_sources WHERE backendId = :backendId")
    suspend fun getChannelSources(backendId: String): List<CatalogChannelSourceEntity>

    /**
     * Overload narrowed to the sources of a single channel.
     */
    @Query("SELECT * FROM catalog_channel_sources WHERE backendId = :backendId AND channelId = :channelId")
    suspend fun getChannelSources(backendId: String, channelId: String): List<CatalogChannelSourceEntity>

    /**
     * Inserts new sources and updates those whose key already exists.
     */
    @Upsert
    suspend fun upsertChannelSources(sources: List<CatalogChannelSourceEntity>)

    /** Deletes the sources whose own id, or whose channel's id, is in [ids]. */
    @Query("DELETE FROM catalog_channel_sources WHERE backendId = :backendId AND (id IN (:ids) OR channelId IN (:ids))")
    suspend fun deleteChannelSources(backendId: String, ids: List<String>)

    /**
     * Keeps the channel sources of the backend named by keep and deletes all others.
     */
    @Query("DELETE FROM catalog_channel_sources WHERE backendId != :keep")
    suspend fun deleteChannelSourcesForOtherBackends(keep: String)

    // ── audio sources ──
    @Query("SELECT * FROM catalog_audio_sources WHERE backendId = :backendId")
    suspend fun getAudioSources(backendId: String): List<CatalogAudioSourceEntity>

    /**
     * Inserts new audio sources and updates existing ones.
     */
    @Upsert
    suspend fun upsertAudioSources(sources: List<CatalogAudioSourceEntity>)

    /**
     * Clears every audio source of one backend.
     */
    @Query("DELETE FROM catalog_audio_sources WHERE backendId = :backendId")
    suspend fun deleteAudioSources(backendId: String)

    /**
     * Deletes only the listed audio source ids within the given backend.
     */
    @Query("DELETE FROM catalog_audio_sources WHERE backendId = :backendId AND id IN (:ids)")
    suspend fun deleteAudioSources(backendId: String, ids: List<String>)

    /**
     * Keeps the audio sources of the backend named by keep and deletes all others.
     */
    @Query("DELETE FROM catalog_audio_sources WHERE backendId != :keep")
    suspend fun deleteAudioSourcesForOtherBackends(keep: String)

    // ── meta ──
    @Query("SELECT * FROM catalog_meta WHERE backendId = :backendId LIMIT 1")
    suspend fun getMeta(backendId: String): CatalogMetaEntity?

    @Upsert
    suspend fun upsertMeta(meta: CatalogMetaEntity)

    /**
     * Keeps the meta row of the backend named by keep and deletes all others.
     */
    @Query("DELETE FROM catalog_meta WHERE backendId != :keep")
    suspend fun deleteMetaForOtherBackends(keep: String)

    /** Removes every row that belongs to a backend other than [keep], sources first. */
    @Transaction
    suspend fun deleteOtherBackends(keep: String) {
        // @Transaction makes all five deletes one unit, so if one fails the tables are left as
        // they were before the call.
        deleteChannelSourcesForOtherBackends(keep)
        deleteAudioSourcesForOtherBackends(keep)
        // Channels go after both source tables, then packages, then meta.
        deleteChannelsForOtherBackends(keep)
        deletePackagesForOtherBackends(keep)
        deleteMetaForOtherBackends(keep)
    }
}
