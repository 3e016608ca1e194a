package norrarix.ott.presentation.events

/** Data class representing a match listing entry */
data class YsMatchItem(
    val id: String,
    val homeName: String,
    val awayName: String,
    val homeLogo: String,
    val awayLogo: String,
    val time: String,
    val status: String,
    val score: String?,         // null when not available
    val minute: String?,        // null when not available
    val leagueName: String,
    val leagueLogo: String,
    val matchUrl: String,
    val channel: String = "غير معروف",  // TV channel broadcasting the match
    val commentator: String = "غير معروف",  // Commentator / announcer
    val statusCode: Int = 0,
    val periodStartEpochSec: Long? = null  // Unix timestamp (seconds) when the current period started
) {
    val isLive: Boolean get() = status == "live" || status == "ht"
}
