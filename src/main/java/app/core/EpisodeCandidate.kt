package app.core

/**
 * A link on a Prime 4U search or series page: its [url], the text shown for it and the URL
 * decoded (its readable slug, which carries words such as "/film/" or "/episode/").
 */
data class EpisodeCandidate(
    val url: String,
    val title: String,
    val slug: String,
) {
    val href: String get() = url
    val path: String get() = slug
    val subtitle: String get() = slug
}
