package app.core

import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.local.entity.WatchHistoryEntity
import norrarix.ott.domain.model.WatchHistoryItem

/**
 * Watch history kept in the database. History rows are keyed by the media id as text.
 */
interface WatchHistoryRepository {
    fun getRecentHistory(): Flow<List<WatchHistoryEntity>>

    suspend fun clearHistory()

    suspend fun removeFromHistory(id: String)

    suspend fun remove(item: WatchHistoryItem) = removeFromHistory(item.mediaId.toString())

    suspend fun clearAll() = clearHistory()

    /**
     * Database rows keep no engine ids, so only a store that records them has anything to change.
     */
    suspend fun updateEngineIds(
        mediaId: Int,
        mediaType: String,
        season: Int?,
        episode: Int?,
        mboxId: String?,
        variantSubjectId: String?,
    ) {
    }
}
