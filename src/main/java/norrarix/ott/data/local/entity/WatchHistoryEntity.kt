package norrarix.ott.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per watched item, keyed by its id; lastWatchedAt orders the history.
 */
@Entity(tableName = "watch_history")
data class WatchHistoryEntity(
    @PrimaryKey val id: String,
    val title: String? = null,
    val mediaType: String? = null,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val lastPositionMs: Long? = null,
    val totalDurationMs: Long? = null,
    val lastWatchedAt: Long = System.currentTimeMillis()
)
