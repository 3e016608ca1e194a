package norrarix.ott.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved favorite. mediaType is "MOVIE" or "TV"; mediaId and posterPath are read from the stored
 * TMDB id and poster, so they are not columns.
 */
@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val id: String,
    val title: String? = null,
    val originalName: String? = null,
    val posterUrl: String? = null,
    val mediaType: String? = null,
    val addedAt: Long = System.currentTimeMillis(),
    val tmdbId: String? = null,
    val traktId: Int? = null,
    val releaseDate: String? = null,
    val year: String? = null,
    val genres: String? = null,
    val backdropUrl: String? = null,
    val posterUrlHd: String? = null,
    val logoUrl: String? = null,
    val logoUrlHd: String? = null,
    val overview: String? = null,
    val rating: String? = null
) {
    val mediaId: Int
        get() = tmdbId?.toIntOrNull() ?: id.toIntOrNull() ?: 0

    val posterPath: String?
        get() = posterUrl
}
