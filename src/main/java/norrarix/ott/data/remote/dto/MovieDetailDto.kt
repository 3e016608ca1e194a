package norrarix.ott.data.remote.dto

import com.google.gson.annotations.SerializedName
import norrarix.ott.domain.model.Credits
import norrarix.ott.domain.model.MediaPage
import norrarix.ott.domain.model.MovieDetail

/** Body of movie/{id} with credits, similar and recommendations appended. */
data class MovieDetailDto(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("original_title") val originalTitle: String?,
    @SerializedName("original_language") val originalLanguage: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("tagline") val tagline: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("runtime") val runtime: Int?,
    @SerializedName("vote_average") val voteAverage: Double?,
    @SerializedName("vote_count") val voteCount: Int?,
    @SerializedName("imdb_id") val imdbId: String?,
    @SerializedName("genres") val genres: List<GenreDto>?,
    @SerializedName("credits") val credits: CreditsDto?,
    @SerializedName("similar") val similar: MovieListResponse?,
    @SerializedName("recommendations") val recommendations: MovieListResponse?
) {
    /**
     * Missing text becomes an empty string and missing counts or ratings become zero, so an absent
     * value cannot be told from a real empty or zero one. Missing credits become an empty Credits.
     * A missing similar or recommendations block stays null, but a block that is present and has
     * no results becomes an empty MediaPage. Only the results are kept from those pages; their
     * page and total counts are dropped.
     */
    fun toDomain(): MovieDetail = MovieDetail(
        id = id,
        title = title.orEmpty(),
        originalTitle = originalTitle.orEmpty(),
        overview = overview.orEmpty(),
        tagline = tagline,
        posterPath = posterPath,
        backdropPath = backdropPath,
        releaseDate = releaseDate.orEmpty(),
        runtime = runtime,
        voteAverage = voteAverage ?: 0.0,
        voteCount = voteCount ?: 0,
        imdbId = imdbId,
        genres = genres.orEmpty().map { it.toDomain() },
        credits = credits?.toDomain() ?: Credits(emptyList()),
        similar = similar?.let { page -> MediaPage(page.results.map { it.toDomain() }) },
        recommendations = recommendations?.let { page -> MediaPage(page.results.map { it.toDomain() }) }
    )
}
