package norrarix.ott.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign a new key on insert. Timestamps default to construction time, so
 * copy() keeps the old updatedAt unless passed explicitly.
 */
@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val mediaType: String,
    val mediaId: Int,
    val episodeId: String? = null,
    val title: String,
    val posterPath: String?,
    val quality: String,
    val url: String,
    val referer: String? = null,     // HTTP Referer header for download requests
    val userAgent: String? = null,   // HTTP User-Agent for download requests
    @ColumnInfo(name = "localPath") val filePath: String? = null,    // Local file path
    val subtitleUrl: String? = null, // Subtitle URL to download
    val subtitleLanguage: String? = null, // Subtitle language label
    @ColumnInfo(name = "localSubtitlePath") val subtitlePath: String? = null, // Local subtitle file path
    @ColumnInfo(name = "sizeBytes") val totalBytes: Long = 0,
    val downloadedBytes: Long = 0,
    val state: String = "QUEUED",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
)
