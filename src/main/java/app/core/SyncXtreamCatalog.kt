package app.core

import norrarix.ott.data.catalog.xtream.XtreamCatalogSource
import norrarix.ott.data.local.entity.CatalogMetaEntity
import norrarix.ott.data.local.entity.CatalogPackageEntity

internal class SyncXtreamCatalog(
    private val clearExisting: Boolean,
    private val source: XtreamCatalogSource,
    private val packages: List<CatalogPackageEntity>,
    private val clearChannels: Boolean,
    private val fetchedAt: Long,
    private val expiresAt: Long
) {
    suspend operator fun invoke() {
        val dao = source.dao
        if (clearExisting) {
            dao.deletePackages("xtream")
            dao.upsertPackages(packages)
        }

        if (clearChannels) {
            dao.deleteChannels("xtream")
        }
        dao.upsertMeta(CatalogMetaEntity(
            "xtream",
            fetchedAt,
            "",
            expiresAt
        ))
    }
}
