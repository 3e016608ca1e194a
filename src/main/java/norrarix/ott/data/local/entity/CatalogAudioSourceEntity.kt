/*
 * Room row for catalog_audio_sources, keyed by id alone; the Boolean isActive is stored as an
 * INTEGER.
 */
package norrarix.ott.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "catalog_audio_sources")
data class CatalogAudioSourceEntity(
    val backendId: String,
    @PrimaryKey val id: String,
    val name: String,
    val url: String,
    val language: String,
    val isActive: Boolean,
    val sortOrder: Int,
    val updatedAt: String
)
