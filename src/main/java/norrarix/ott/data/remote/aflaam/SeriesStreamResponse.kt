package norrarix.ott.data.remote.aflaam

import com.google.gson.annotations.SerializedName

// ─── Series response model ───────────────────────────────────────────────────
data class SeriesStreamResponse(
    @SerializedName("status")        val status:        String,
    @SerializedName("matched_title") val matchedTitle:  String,
    @SerializedName("matched_year")  val matchedYear:   String?,
    @SerializedName("source_url")    val sourceUrl:     String?,
    @SerializedName("episode_count") val episodeCount:  Int,            // عدد الحلقات
    @SerializedName("episodes")      val episodes:      List<Episode>,
)
