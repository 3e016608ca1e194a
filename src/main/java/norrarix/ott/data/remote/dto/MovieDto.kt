package norrarix.ott.data.remote.dto

import com.google.gson.annotations.SerializedName
import norrarix.ott.domain.model.Movie

/** One movie of a TMDB list page (popular, trending, discover, search, similar...). */
data class MovieDto(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("original_title") val originalTitle: String?,
    @SerializedName("original_language") val originalLanguage: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("vote_average") val voteAverage: Double?,
    @SerializedName("vote_count") val voteCount: Int?,
    @SerializedName("popularity") val popularity: Double?,
    @SerializedName("genre_ids") val genreIds: List<Int>?
) {
    /**
     * Nulls become empty strings, 0.0 or an empty genre id list, so the text fields of a Movie are
     * never null. posterPath and backdropPath are passed on as TMDB sent them, without any image
     * base URL, and may be null.
     */
    fun toDomain(): Movie = Movie(
        id = id,
        title = title.orEmpty(),
        originalTitle = originalTitle.orEmpty(),
        overview = overview.orEmpty(),
        posterPath = posterPath,
        backdropPath = backdropPath,
        releaseDate = releaseDate.orEmpty(),
        voteAverage = voteAverage ?: 0.0,
        genreIds = genreIds.orEmpty()
    )
}

/** A page of movies as TMDB returns it. */
data class MovieListResponse(
    @SerializedName("page") val page: Int = 1,
    @SerializedName("results") val results: List<MovieDto> = emptyList(),
    @SerializedName("total_pages") val totalPages: Int = 0,
    @SerializedName("total_results") val totalResults: Int = 0
)
