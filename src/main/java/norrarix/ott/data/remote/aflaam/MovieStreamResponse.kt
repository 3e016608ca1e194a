package norrarix.ott.data.remote.aflaam

import com.google.gson.annotations.SerializedName

// ─── Movie response model ────────────────────────────────────────────────────
data class MovieStreamResponse(
    @SerializedName("status")        val status:        String,
    @SerializedName("matched_title") val matchedTitle:  String,
    @SerializedName("matched_year")  val matchedYear:   String?,
    @SerializedName("source_url")    val sourceUrl:     String?,
    @SerializedName("links")         val links:         List<VideoLink>,
)
