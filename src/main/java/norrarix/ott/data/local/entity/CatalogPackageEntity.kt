package norrarix.ott.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Rows are keyed by backend_id rather than id, so two rows sharing a backend_id conflict; active
 * is indexed for filtering.
 */
@Entity(
    tableName = "catalog_packages",
    indices = [Index(value = ["active"])],
)
data class CatalogPackageEntity(
    @PrimaryKey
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
