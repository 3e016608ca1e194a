/*
 * Room access to the favorites table, keyed by string id. It offers live lists with the newest
 * additions first, a live membership check, and writes where inserting an id that already exists
 * replaces that row.
 */
package norrarix.ott.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import norrarix.ott.data.local.entity.FavoriteEntity

@Dao
interface FavoriteDao {
    @Query("SELECT * FROM favorites ORDER BY addedAt DESC")
    fun getAllFavorites(): Flow<List<FavoriteEntity>>

    @Query("SELECT * FROM favorites WHERE mediaType = :mediaType ORDER BY addedAt DESC")
    fun getFavoritesByType(mediaType: String): Flow<List<FavoriteEntity>>

    /**
     * EXISTS yields 0 or 1, which Room maps to Boolean; the Flow emits again whenever favorites
     * changes.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE id = :id)")
    fun isFavorite(id: String): Flow<Boolean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addFavorite(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE id = :id")
    suspend fun removeFavorite(id: String)

    @Query("DELETE FROM favorites")
    suspend fun clearAllFavorites()

    /**
     * The term is wrapped in % on both ends, so any % or _ inside it also acts as a wildcard.
     */
    @Query("SELECT * FROM favorites WHERE title LIKE '%' || :query || '%' ORDER BY addedAt DESC")
    fun searchFavorites(query: String): Flow<List<FavoriteEntity>>

    @Query("SELECT COUNT(*) FROM favorites")
    fun getFavoriteCount(): Flow<Int>
}
