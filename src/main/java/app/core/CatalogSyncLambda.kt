/*
 * Writes one catalog sync result for the "xtream" provider through the source's DAO. If asked, it
 * replaces the whole stored package set. If the shared flag says channels changed, it replaces one
 * package's channels. In every case it then records the fetch and expiry times in the meta row.
 */
package app.core

import kotlin.jvm.internal.Ref
import norrarix.ott.data.catalog.xtream.XtreamCatalogSource
import norrarix.ott.data.local.entity.CatalogChannelEntity
import norrarix.ott.data.local.entity.CatalogMetaEntity
import norrarix.ott.data.local.entity.CatalogPackageEntity

internal class CatalogSyncLambda(
    private val clearExisting: Boolean,
    private val source: XtreamCatalogSource,
    private val packages: List<Any>,
    private val channelsChanged: Ref.BooleanRef,
    private val packageName: String?,
    private val channels: List<Any>?,
    private val fetchedAt: Long,
    private val expiresAt: Long,
) {
    suspend fun run() {
        val dao = source.dao
        // Deleting before upserting leaves exactly the given packages stored, so packages missing
        // from the list are dropped.
        if (clearExisting) {
            dao.deletePackages("xtream")
            dao.upsertPackages(packages as List<CatalogPackageEntity>)
        }
        if (channelsChanged.element) {
            val name = packageName
            val ch = channels
            // Both values are required; if either is null the stored channels stay untouched even
            // when the flag is set.
            if (name != null && ch != null) {
                dao.deleteChannelsForPackage("xtream", name)
                dao.upsertChannels(ch as List<CatalogChannelEntity>)
            }
        }
        dao.upsertMeta(
            CatalogMetaEntity(
                "xtream",
                fetchedAt,
                "",
                expiresAt,
            ),
        )
    }
}
