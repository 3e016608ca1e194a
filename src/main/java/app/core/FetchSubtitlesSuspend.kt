/*
 * Looks up subtitles through OpenSubtitlesRepository with the player's tmdbApi and the given title
 * and episode data, and passes the resulting list to onSuccess or a fixed message to onError.
 */
package app.core

import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.data.remote.subtitles.OpenSubtitlesRepository
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class FetchSubtitlesSuspend(
    private val player: TvPlayerViewModel,
    private val title: String,
    private val episode: Int,
    private val season: Int?,
    private val episodeNumber: Int?,
    private val onSuccess: (List<OpenSubtitle>) -> Unit,
    private val onError: (String) -> Unit,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val result = OpenSubtitlesRepository.getSubtitles(
            player.tmdbApi, title, episode, season, episodeNumber,
        )
        if (result.isSuccess) {
            // On success, getOrDefault returns the fetched list; the empty default is only used
            // when no value is present.
            onSuccess(result.getOrDefault(emptyList()))
        } else {
            // The failure's exception is dropped, so every kind of failure reaches onError with
            // this same message.
            onError("No subtitles found")
        }
    }
}
