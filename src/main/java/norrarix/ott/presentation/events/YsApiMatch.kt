package norrarix.ott.presentation.events

import com.google.gson.annotations.SerializedName

/** One match as it appears in the API's data array */
data class YsApiMatch(
    @SerializedName("match_id")  val matchId: Long = 0L,
    val championship:  YsApiChampionship? = null,
    @SerializedName("home_team")  val homeTeam: YsApiTeam? = null,
    @SerializedName("away_team")  val awayTeam: YsApiTeam? = null,
    val live:          Int  = 0,
    val status:        Int  = 0,
    @SerializedName("ht_time")       val htTime: String? = null,
    @SerializedName("match_time")    val matchTime: String = "",
    @SerializedName("match_timestamp") val matchTimestamp: Long? = null,
    @SerializedName("home_scores")  val homeScores: Int? = null,
    @SerializedName("away_scores")  val awayScores: Int? = null,
    @SerializedName("channel_commm") val channelComm: List<Map<String, String>>? = null
)
