/*
 * Immutable episode record: a string id, integer episode number and display name.
 */
package norrarix.ott.domain.model

data class AnimeEpisode(val id: String, val episodeNumber: Int, val name: String)
