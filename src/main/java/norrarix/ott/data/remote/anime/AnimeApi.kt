/*
 * Retrofit interface and Gson models for the anime server. getDetail loads one title together with
 * its episode list, and getEpisodeServers then takes that title id and one of the returned episode
 * ids to list the streams. The episode id is the String from AnimeEpisodeDto.id, so the detail
 * call has to come first. Both responses carry a success flag and nullable lists, so callers must
 * handle a null list as well as an empty one.
 */
package norrarix.ott.data.remote.anime

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Path

/** The anime catalogue server: one title with its episodes, and the stream servers of an episode. */
interface AnimeApi {

    @GET("anime/{id}")
    suspend fun getDetail(@Path("id") id: Int): AnimeDetailResponse

    /**
     * Both path values are placed into the URL by Retrofit, which path-encodes the episode id.
     */
    @GET("anime/{id}/episodes/{episode_id}/servers")
    suspend fun getEpisodeServers(
        @Path("id") animeId: Int,
        @Path("episode_id") episodeId: String
    ): EpisodeServersResponse
}

data class AnimeDetailResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("anime") val anime: AnimeDto? = null,
    @SerializedName("episodes") val episodes: List<AnimeEpisodeDto>? = null
)

data class AnimeDto(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("overview") val overview: String?,
    @SerializedName("release_year") val releaseYear: String?,
    @SerializedName("latest_episode_name") val latestEpisodeName: String?
)

/**
 * episodeNumber is what a user sees; id is the key passed to getEpisodeServers.
 */
data class AnimeEpisodeDto(
    @SerializedName("id") val id: String,
    @SerializedName("episode_number") val episodeNumber: Int,
    @SerializedName("name") val name: String?
)

data class EpisodeServersResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("videos") val videos: List<EpisodeServerDto>? = null
)

/** One stream of an episode; [header] is the Referer/extra header line the stream needs. */
data class EpisodeServerDto(
    @SerializedName("server") val server: String?,
    @SerializedName("link") val link: String?,
    @SerializedName("header") val header: String?,
    @SerializedName("useragent") val useragent: String?
)
