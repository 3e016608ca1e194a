/*
 * Immutable value pairing one anime's summary item with its episode list.
 */
package norrarix.ott.domain.model

data class AnimeDetail(val item: AnimeItem, val episodes: List<AnimeEpisode>)
