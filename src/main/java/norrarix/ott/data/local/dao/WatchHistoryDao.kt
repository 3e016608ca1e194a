/*
 * Room access to watch_history, which holds one row per string id ordered newest lastWatchedAt
 * first; addToHistory replaces any row that has the same id.
 */
package norrarix.ott.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.local.entity.WatchHistoryEntity

@Dao
interface WatchHistoryDao {
    @Query("SELECT * FROM watch_history ORDER BY lastWatchedAt DESC")
    fun getAllHistory(): Flow<List<WatchHistoryEntity>>

    /**
     * Caps the live list at the 20 most recently watched rows.
     */
    @Query("SELECT * FROM watch_history ORDER BY lastWatchedAt DESC LIMIT 20")
    fun getRecentHistory(): Flow<List<WatchHistoryEntity>>

    @Query("SELECT * FROM watch_history WHERE id = :id")
    suspend fun getHistoryItem(id: String): WatchHistoryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addToHistory(item: WatchHistoryEntity)

    /**
     * Changes only the position and the timestamp. An id without a row updates nothing, so
     * addToHistory must create the row first.
     */
    @Query("UPDATE watch_history SET lastPositionMs = :progressMs, lastWatchedAt = :watchedAt WHERE id = :id")
    suspend fun updateProgress(id: String, progressMs: Long, watchedAt: Long)

    @Query("DELETE FROM watch_history WHERE id = :id")
    suspend fun removeFromHistory(id: String)

    @Query("DELETE FROM watch_history")
    suspend fun clearHistory()
}
