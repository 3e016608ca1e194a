/*
 * A mutable holder for what the player screen needs: video links, playback info, similar titles
 * and the episode list with the current position.
 */
package norrarix.ott.presentation.watch

import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow

import app.core.Episode
import app.core.PlaybackInfo

/**
 * @property currentEpisodeIndex فهرس الحلقة الحالية داخل [episodeList].
 */
class VideoLinksStore {
    var links: List<VideoLink> = emptyList()
    var info: PlaybackInfo = PlaybackInfo()
    var similarMovies: List<Movie> = emptyList()
    var similarTvShows: List<TvShow> = emptyList()
    var episodeList: List<Episode> = emptyList()
    /**
     * Starts at -1, which is outside any valid index, until an episode is set.
     */
    var currentEpisodeIndex: Int = -1
}
