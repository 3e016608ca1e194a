package norrarix.ott.data.remote.dto

import com.google.gson.annotations.SerializedName
import norrarix.ott.domain.model.TvShow

/** One show of a TMDB list page. */
data class TvShowDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("original_name") val originalName: String?,
    @SerializedName("original_language") val originalLanguage: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("vote_average") val voteAverage: Double?,
    @SerializedName("vote_count") val voteCount: Int?,
    @SerializedName("popularity") val popularity: Double?,
    @SerializedName("genre_ids") val genreIds: List<Int>?
) {
    /**
     * Nulls become empty strings, 0.0 or an empty genre id list. The poster and backdrop paths
     * stay nullable and are passed on as TMDB sent them.
     */
    fun toDomain(): TvShow = TvShow(
        id = id,
        name = name.orEmpty(),
        originalName = originalName.orEmpty(),
        overview = overview.orEmpty(),
        posterPath = posterPath,
        backdropPath = backdropPath,
        firstAirDate = firstAirDate.orEmpty(),
        voteAverage = voteAverage ?: 0.0,
        genreIds = genreIds.orEmpty()
    )
}

/** A page of shows as TMDB returns it. */
data class TvListResponse(
    @SerializedName("page") val page: Int = 1,
    @SerializedName("results") val results: List<TvShowDto> = emptyList(),
    @SerializedName("total_pages") val totalPages: Int = 0,
    @SerializedName("total_results") val totalResults: Int = 0
)
