package norrarix.ott.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * Rows are keyed by backend_id and id, so each backend holds its own packages; active is indexed
 * for filtering.
 */
@Entity(
    tableName = "catalog_packages",
    primaryKeys = ["backend_id", "id"],
    indices = [Index(value = ["active"])],
)
data class CatalogPackageEntity(
    @ColumnInfo(name = "backend_id")
    val backendId: String,
    val id: String,
    val name: String,
    val description: String,
    @ColumnInfo(name = "logo_url")
    val logoUrl: String,
    @ColumnInfo(name = "active")
    val isActive: Boolean,
    @ColumnInfo(name = "sort_order")
    val sortOrder: Int,
    @ColumnInfo(name = "updated_at")
    val updatedAt: String,
)
