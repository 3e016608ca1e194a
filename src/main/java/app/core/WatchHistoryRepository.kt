package app.core

import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.datastore.WatchHistoryDataStore
import norrarix.ott.domain.model.WatchHistoryItem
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

    /** Removes the title's entry from the Continue Watching list. */
    suspend fun remove(item: WatchHistoryItem) =
        WatchHistoryDataStore(AppContextHolder.instance).removeItem(item.mediaId, item.mediaType)

    /** Stores new engine ids on the Continue Watching entry of that episode. */
    suspend fun updateEngineIds(
        mediaId: Int, mediaType: String, season: Int?, episode: Int?, mboxId: String?, variantSubjectId: String?,
    ) = WatchHistoryDataStore(AppContextHolder.instance)
        .updateEngineIds(mediaId, mediaType, season, episode, mboxId, variantSubjectId)
}
