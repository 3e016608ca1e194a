/*
 * Replaces one source's stored catalog in the local database. It first removes the previously
 * stored packages, channels, channel sources and audio sources. It then writes the freshly fetched
 * rows converted to entities tagged with sourceId. Finally it records the sync time, catalog
 * version and catalog timestamp as a meta row. Every call runs in sequence, so the meta row is
 * written only after all deletes and upserts have returned.
 */
package app.core

import norrarix.ott.data.catalog.remote.SupaAudioSource
import norrarix.ott.data.catalog.remote.SupaChannel
import norrarix.ott.data.catalog.remote.SupaChannelSource
import norrarix.ott.data.catalog.remote.SupaPackage
import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource
import norrarix.ott.data.local.entity.CatalogAudioSourceEntity
import norrarix.ott.data.local.entity.CatalogChannelEntity
import norrarix.ott.data.local.entity.CatalogChannelSourceEntity
import norrarix.ott.data.local.entity.CatalogMetaEntity
import norrarix.ott.data.local.entity.CatalogPackageEntity

/**
 * The old lists are entities already stored, used only for deletion; the Supa lists are remote
 * rows, used only for insertion under the same sourceId.
 */
internal class CatalogSyncWriter(
    private val source: SupabaseCatalogSource,
    private val oldPackages: List<CatalogPackageEntity>,
    private val oldChannels: List<CatalogChannelEntity>,
    private val oldChannelSources: List<CatalogChannelSourceEntity>,
    private val oldAudioSources: List<CatalogAudioSourceEntity>,
    private val packages: List<SupaPackage>,
    private val channels: List<SupaChannel>,
    private val channelSources: List<SupaChannelSource>,
    private val audioSources: List<SupaAudioSource>,
    private val sourceId: String,
    private val syncedAt: Long,
    private val catalogVersion: Long,
    private val catalogTimestamp: String
) {
    suspend fun write() {
        // All deletes run before any upsert, so a row present in both old and new sets ends up
        // rewritten rather than removed.
        source.deleteInChunks(oldPackages.map { it.id }) {
            source.dao.deletePackages(sourceId, it)
        }
        source.deleteInChunks(oldChannels.map { it.id }) {
            source.dao.deleteChannels(sourceId, it)
        }
        source.deleteInChunks(oldChannelSources.map { it.id }) {
            source.dao.deleteChannelSources(sourceId, it)
        }
        source.deleteInChunks(oldAudioSources.map { it.id }) {
            source.dao.deleteAudioSources(sourceId, it)
        }

        // An empty remote list skips the DAO call, but the deletes above still ran, so that kind
        // ends with its old rows removed and none added.
        if (packages.isNotEmpty()) {
            source.dao.upsertPackages(packages.map { CatalogMapper.pkg(it, sourceId) })
        }
        if (channels.isNotEmpty()) {
            source.dao.upsertChannels(channels.map { CatalogMapper.channel(it, sourceId) })
        }
        if (channelSources.isNotEmpty()) {
            source.dao.upsertChannelSources(channelSources.map { CatalogMapper.channelSource(it.channelId, it, sourceId) })
        }
        if (audioSources.isNotEmpty()) {
            source.dao.upsertAudioSources(audioSources.map { CatalogMapper.audioSource(it, sourceId) })
        }
        // Written unconditionally, even when every list is empty; if an earlier call throws, this
        // line is not reached.
        source.dao.upsertMeta(
            CatalogMetaEntity(
                backendId = sourceId,
                dataVersion = catalogVersion,
                lastUpdatedAt = catalogTimestamp,
                lastSyncAtMs = syncedAt
            )
        )
    }
}
