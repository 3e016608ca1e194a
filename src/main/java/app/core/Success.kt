/*
 * The loaded state, holding the subtitles that were found.
 */
package app.core

data class Success(val subtitles: List<Subtitle>) : SubtitleState()
