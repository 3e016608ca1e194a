/*
 * Room access to the downloads table. It offers a live list that the download service watches,
 * single-row lookups and whole-row writes. Targeted UPDATEs change progress, state or file paths
 * and leave the other columns alone. Every targeted write takes updatedAt from the caller, and
 * both ordering queries sort on it.
 */
package norrarix.ott.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.local.entity.DownloadEntity

@Dao
interface DownloadDao {
    /**
     * Groups sort as DOWNLOADING, QUEUED, FAILED, then any other state, with the newest updatedAt
     * first inside each group; the Flow emits again on every change to the table.
     */
    @Query("SELECT * FROM downloads ORDER BY CASE WHEN state = 'DOWNLOADING' THEN 0 WHEN state = 'QUEUED' THEN 1 WHEN state = 'FAILED' THEN 2 ELSE 3 END ASC, updatedAt DESC")
    fun getAllDownloads(): Flow<List<DownloadEntity>>

    @Query("SELECT * FROM downloads WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): DownloadEntity?

    @Query("SELECT * FROM downloads WHERE state = 'QUEUED' ORDER BY updatedAt ASC LIMIT 1")
    suspend fun getNextQueued(): DownloadEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: DownloadEntity): Long

    /**
     * Matches the row by primary key; an id that is not in the table changes nothing.
     */
    @Update
    suspend fun update(entity: DownloadEntity)

    @Query("DELETE FROM downloads WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * The totalBytes argument is stored in the sizeBytes column.
     */
    @Query("UPDATE downloads SET downloadedBytes = :downloadedBytes, sizeBytes = :totalBytes, state = :state, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateProgress(id: Long, downloadedBytes: Long, totalBytes: Long, state: String, updatedAt: Long)

    @Query("UPDATE downloads SET state = :state, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateState(id: Long, state: String, updatedAt: Long)

    @Query("UPDATE downloads SET localPath = :filePath, localSubtitlePath = :subtitlePath, state = :state, updatedAt = :updatedAt WHERE id = :id")
    suspend fun markCompleted(id: Long, filePath: String, subtitlePath: String, state: String, updatedAt: Long)

    @Query("SELECT COUNT(*) FROM downloads")
    fun getDownloadCount(): Flow<Int>
}
