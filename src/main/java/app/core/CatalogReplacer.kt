/*
 * Replaces every stored catalog row for one source id with a fresh set. The four clear calls run
 * first. Each non-empty list is then mapped to entities tagged with sourceId and upserted. The
 * meta row with version, checksum and total count is written last.
 */
package app.core

import norrarix.ott.data.catalog.remote.SupaAudioSource
import norrarix.ott.data.catalog.remote.SupaChannel
import norrarix.ott.data.catalog.remote.SupaChannelSource
import norrarix.ott.data.catalog.remote.SupaPackage
import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource
import norrarix.ott.data.local.entity.CatalogMetaEntity

class CatalogReplacer(
    private val source: SupabaseCatalogSource,
    private val sourceId: String,
    private val packages: List<SupaPackage>,
    private val channels: List<SupaChannel>,
    private val channelSources: List<SupaChannelSource>,
    private val audioSources: List<SupaAudioSource>,
    private val version: Long,
    private val checksum: String,
    private val totalItems: Long
) {
    suspend fun replace() {
        // Clearing before the upserts means rows absent from the new lists do not survive under
        // this sourceId.
        source.dao.clearPackages(sourceId)
        source.dao.clearChannels(sourceId)
        source.dao.clearChannelSources(sourceId)
        source.dao.clearAudioSources(sourceId)

        // An empty list skips its upsert, so that table stays empty for this source after the
        // clear.
        if (packages.isNotEmpty()) source.dao.upsertPackages(packages.map { it.toEntity(sourceId) })
        if (channels.isNotEmpty()) source.dao.upsertChannels(channels.map { it.toEntity(sourceId) })
        if (channelSources.isNotEmpty()) source.dao.upsertChannelSources(channelSources.map { it.toEntity(sourceId) })
        if (audioSources.isNotEmpty()) source.dao.upsertAudioSources(audioSources.map { it.toEntity(sourceId) })

        // Written last, so if an earlier call throws, the stored version and checksum are left
        // unchanged.
        source.dao.upsertMeta(
            CatalogMetaEntity(
                sourceId,
                version,
                checksum,
                totalItems
            )
        )
    }
}
