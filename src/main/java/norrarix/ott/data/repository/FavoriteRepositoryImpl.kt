/*
 * Serves favorites by forwarding every call unchanged to FavoriteDao, with no caching, validation
 * or threading of its own. Reads return the DAO's Flow2 values directly, while add, remove and
 * clear suspend. getFavoritesByType, clearAllFavorites and searchFavorites are public members
 * beyond the FavoriteDao2 overrides.
 */
package norrarix.ott.data.repository

import norrarix.ott.data.local.dao.FavoriteDao
import norrarix.ott.data.local.entity.FavoriteEntity

import app.core.Flow2
import app.core.FavoriteDao2

/**
 * Favorites repository delegating to [FavoriteDao].
 */
class FavoriteRepositoryImpl(
    private val dao: FavoriteDao
) : FavoriteDao2 {

    override fun getAllFavorites(): Flow2 =
        dao.getAllFavorites()

    fun getFavoritesByType(mediaType: String): Flow2 =
        dao.getFavoritesByType(mediaType)

    override fun getFavoriteCount(): Flow2 =
        dao.getFavoriteCount()

    override fun isFavorite(id: String): Flow2 =
        dao.isFavorite(id)

    override suspend fun addFavorite(item: FavoriteEntity) {
        dao.addFavorite(item)
    }

    override suspend fun removeFavorite(id: String) {
        dao.removeFavorite(id)
    }

    suspend fun clearAllFavorites() {
        dao.clearAllFavorites()
    }

    fun searchFavorites(query: String): Flow2 =
        dao.searchFavorites(query)
}
