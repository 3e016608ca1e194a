package app.core

/** Login of one Xtream line. */
data class XtreamCredentials(
    val username: String,
    val password: String,
)
