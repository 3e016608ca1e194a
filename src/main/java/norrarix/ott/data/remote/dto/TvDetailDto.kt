package norrarix.ott.data.remote.dto

import com.google.gson.annotations.SerializedName
import norrarix.ott.domain.model.Credits
import norrarix.ott.domain.model.MediaPage
import norrarix.ott.domain.model.Season
import norrarix.ott.domain.model.TvDetail

data class SeasonDto(
    @SerializedName("id") val id: Int,
    @SerializedName("season_number") val seasonNumber: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("episode_count") val episodeCount: Int?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("air_date") val airDate: String?
) {
    /**
     * A null season number becomes 0, the number TMDB gives a specials season, so a missing number
     * looks like specials. A null episode count also becomes 0.
     */
    fun toDomain(): Season = Season(
        id = id,
        seasonNumber = seasonNumber ?: 0,
        name = name.orEmpty(),
        overview = overview.orEmpty(),
        episodeCount = episodeCount ?: 0,
        posterPath = posterPath,
        airDate = airDate
    )
}

/** Body of tv/{id} with credits, similar and recommendations appended. */
data class TvDetailDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("original_name") val originalName: String?,
    @SerializedName("original_language") val originalLanguage: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("tagline") val tagline: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("vote_average") val voteAverage: Double?,
    @SerializedName("vote_count") val voteCount: Int?,
    @SerializedName("number_of_seasons") val numberOfSeasons: Int?,
    @SerializedName("number_of_episodes") val numberOfEpisodes: Int?,
    @SerializedName("genres") val genres: List<GenreDto>?,
    @SerializedName("seasons") val seasons: List<SeasonDto>?,
    @SerializedName("credits") val credits: CreditsDto?,
    @SerializedName("similar") val similar: TvListResponse?,
    @SerializedName("recommendations") val recommendations: TvListResponse?
) {
    /**
     * When number_of_seasons is absent, it is counted from the seasons list, leaving out season 0
     * and any season with no number. For example, seasons numbered 0, 1 and 2 give 2. The seasons
     * list itself still includes season 0. As in the movie detail, missing credits become empty,
     * and missing similar or recommendations stay null.
     */
    fun toDomain(): TvDetail = TvDetail(
        id = id,
        name = name.orEmpty(),
        originalName = originalName.orEmpty(),
        overview = overview.orEmpty(),
        tagline = tagline,
        posterPath = posterPath,
        backdropPath = backdropPath,
        firstAirDate = firstAirDate.orEmpty(),
        voteAverage = voteAverage ?: 0.0,
        voteCount = voteCount ?: 0,
        numberOfSeasons = numberOfSeasons ?: seasons.orEmpty().count { (it.seasonNumber ?: 0) > 0 },
        numberOfEpisodes = numberOfEpisodes ?: 0,
        genres = genres.orEmpty().map { it.toDomain() },
        seasons = seasons.orEmpty().map { it.toDomain() },
        credits = credits?.toDomain() ?: Credits(emptyList()),
        similar = similar?.let { page -> MediaPage(page.results.map { it.toDomain() }) },
        recommendations = recommendations?.let { page -> MediaPage(page.results.map { it.toDomain() }) }
    )
}
