package app.core

/** A live match from the Footfy feed, listed under the "footfy_live_events" package. */
data class FootfyEvent(
    val id: String,
    val homeTeam: String,
    val awayTeam: String,
    val league: String = "",
    val streamUrl: String = "",
    val homeLogo: String? = null,
    val awayLogo: String? = null,
) {
    /** Lists show the home team's logo, else the away team's. */
    val logoUrl: String? get() = homeLogo?.ifBlank { null } ?: awayLogo?.ifBlank { null }

    /** Key of the event in lazy lists. */
    val key: String get() = id
}
