/*
 * Forwards watch-history reads and writes to WatchHistoryDao with no logic of its own, except that
 * progress updates are time-stamped here. getAllHistory, addToHistory, updateProgress and
 * removeFromHistory are members beyond the WatchHistoryRepository overrides.
 */
package norrarix.ott.data.repository

import norrarix.ott.data.local.dao.WatchHistoryDao
import norrarix.ott.data.local.entity.WatchHistoryEntity

import app.core.WatchHistoryRepository
import kotlinx.coroutines.flow.Flow

/**
 * Watch history repository delegating to [WatchHistoryDao].
 */
class HistoryRepositoryImpl(
    private val dao: WatchHistoryDao
) : WatchHistoryRepository {

    override fun getRecentHistory(): Flow<List<WatchHistoryEntity>> =
        dao.getRecentHistory()

    fun getAllHistory(): Flow<List<WatchHistoryEntity>> =
        dao.getAllHistory()

    suspend fun addToHistory(item: WatchHistoryEntity) {
        dao.addToHistory(item)
    }

    /**
     * The timestamp is taken from System.currentTimeMillis at call time, so callers pass only the
     * id and the position in milliseconds.
     */
    suspend fun updateProgress(id: String, progressMs: Long) {
        dao.updateProgress(id, progressMs, System.currentTimeMillis())
    }

    override suspend fun clearHistory() {
        dao.clearHistory()
    }

    suspend fun removeFromHistory(id: String) {
        dao.removeFromHistory(id)
    }
}
