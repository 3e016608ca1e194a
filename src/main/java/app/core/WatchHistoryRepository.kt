package app.core

import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.datastore.WatchHistoryDataStore
import norrarix.ott.data.local.entity.WatchHistoryEntity

/**
 * Watch history kept in the database, newest first.
 */
interface WatchHistoryRepository {
    fun getRecentHistory(): Flow<List<WatchHistoryEntity>>

    suspend fun clearHistory()

    /** Also empties the Continue Watching list, which is kept in the "watch_history" DataStore. */
    suspend fun clearAll() {
        clearHistory()
        WatchHistoryDataStore(AppContextHolder.instance).clearAll()
    }
}
