package norrarix.ott.presentation.events

/** One row of a standings table (or of a top-scorers list), all values as shown. */
data class Standing(
    val position: String,
    val teamName: String,
    val logo: String,
    val played: String,
    val win: String,
    val draw: String,
    val loss: String,
    val goals: String,
    val diff: String,
    val points: String
)
