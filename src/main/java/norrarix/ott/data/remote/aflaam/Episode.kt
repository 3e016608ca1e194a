/*
 * Gson model of one series episode: its label, an optional page URL and its video links.
 */
package norrarix.ott.data.remote.aflaam

import com.google.gson.annotations.SerializedName

data class Episode(
    @SerializedName("episode_label") val episodeLabel: String,
    @SerializedName("episode_url")   val episodeUrl:   String?,
    @SerializedName("links")         val links:        List<VideoLink>,
)
