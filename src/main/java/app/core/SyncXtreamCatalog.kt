package app.core

import norrarix.ott.data.catalog.xtream.XtreamCatalogSource
import norrarix.ott.data.local.entity.CatalogMetaEntity

internal class SyncXtreamCatalog(
    private val clearExisting: Boolean,
    private val source: XtreamCatalogSource,
    private val packages: List<PackageEntity>,
    private val clearChannels: Boolean,
    private val fetchedAt: Long,
    private val expiresAt: Long
) {
    suspend operator fun invoke() {
        val dao = source.dao
        if (clearExisting) {
            dao.clearPackages("xtream")
            dao.upsertPackages(packages)
        }

        if (clearChannels) {
            dao.clearChannels("xtream")
        }
        dao.upsertMeta(CatalogMetaEntity(
            "xtream",
            fetchedAt,
            "",
            expiresAt
        ))
    }
}
