package app.core

/**
 * No source has links for the title (yet); [message] is shown to the user.
 */
data class FetchComingSoon(val message: String) : FetchResult()
