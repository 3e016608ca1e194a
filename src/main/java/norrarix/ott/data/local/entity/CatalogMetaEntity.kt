/*
 * Holds one immutable catalog metadata record in which every field is non-null.
 */
package norrarix.ott.data.local.entity

data class CatalogMetaEntity(
    val backendId: String,
    val dataVersion: Long,
    val lastUpdatedAt: String,
    val lastSyncAtMs: Long,
)
