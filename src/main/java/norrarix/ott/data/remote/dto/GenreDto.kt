/*
 * Turns TMDB genre objects into domain Genre values, for both genre list calls and detail
 * responses.
 */
package norrarix.ott.data.remote.dto

import com.google.gson.annotations.SerializedName
import norrarix.ott.domain.model.Genre

data class GenreDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?
) {
    /**
     * A null name becomes an empty string.
     */
    fun toDomain(): Genre = Genre(id = id, name = name.orEmpty())
}

/** Body of genre/movie/list and genre/tv/list. */
data class GenreListResponse(
    @SerializedName("genres") val genres: List<GenreDto> = emptyList()
)
