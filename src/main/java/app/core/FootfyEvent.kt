package app.core

/** A live match from the Footfy feed, listed under the "footfy_live_events" package. */
data class FootfyEvent(
    val id: String,
    val homeTeam: String,
    val awayTeam: String,
    val league: String = "",
    val streamUrl: String = "",
    val logoUrl: String? = null,
)
