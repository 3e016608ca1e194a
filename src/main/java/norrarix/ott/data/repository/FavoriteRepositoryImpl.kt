/*
 * Serves favorites by forwarding every call unchanged to FavoriteDao, with no caching, validation
 * or threading of its own. Reads return the DAO's Flow2 values directly, while add, remove and
 * clear suspend. It implements every FavoriteDao method, so callers use it as the FavoriteDao.
 */
package norrarix.ott.data.repository

import norrarix.ott.data.local.dao.FavoriteDao
import norrarix.ott.data.local.entity.FavoriteEntity

import kotlinx.coroutines.flow.Flow

/**
 * Favorites repository delegating to [FavoriteDao].
 */
class FavoriteRepositoryImpl(
    private val dao: FavoriteDao
) : FavoriteDao {

    override fun getAllFavorites(): Flow<List<FavoriteEntity>> =
        dao.getAllFavorites()

    override fun getFavoritesByType(mediaType: String): Flow<List<FavoriteEntity>> =
        dao.getFavoritesByType(mediaType)

    override fun getFavoriteCount(): Flow<Int> =
        dao.getFavoriteCount()

    override fun isFavorite(id: String): Flow<Boolean> =
        dao.isFavorite(id)

    override suspend fun addFavorite(item: FavoriteEntity) {
        dao.addFavorite(item)
    }

    override suspend fun removeFavorite(id: String) {
        dao.removeFavorite(id)
    }

    override suspend fun clearAllFavorites() {
        dao.clearAllFavorites()
    }

    override fun searchFavorites(query: String): Flow<List<FavoriteEntity>> =
        dao.searchFavorites(query)
}
