/*
 * Carries one search hit: its title, page URL, news id and media kind.
 */
package app.core

data class SearchResult(
    val title: String,
    val url: String,
    val newsId: String,
    val kind: MediaType
)
