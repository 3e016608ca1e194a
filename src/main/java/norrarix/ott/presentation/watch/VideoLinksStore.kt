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
    @get:JvmName("links") @set:JvmName("links")
    var links: List<VideoLink> = emptyList()
    @get:JvmName("info") @set:JvmName("info")
    var info: PlaybackInfo = PlaybackInfo()
    @set:JvmName("similarMovies")
    var similarMovies: List<Movie> = emptyList()
    @set:JvmName("similarTvShows")
    var similarTvShows: List<TvShow> = emptyList()
    @get:JvmName("episodeList") @set:JvmName("episodeList")
    var episodeList: List<Episode> = emptyList()
    /**
     * Starts at -1, which is outside any valid index, until an episode is set.
     */
    @get:JvmName("currentEpisodeIndex") @set:JvmName("currentEpisodeIndex")
    var currentEpisodeIndex: Int = -1

    /** The title the engine searches the current show by, without the episode part. */
    val currentSlug: String? get() = info.title.substringBefore(" · ").trim().takeIf { it.isNotBlank() }

    // Accessor-style calls used by the view models.
    fun getLinks(): List<VideoLink> = links
    fun setLinks(value: List<VideoLink>) { links = value }
    fun getInfo(): PlaybackInfo = info
    fun setInfo(value: PlaybackInfo) { info = value }
    fun setSimilarMovies(value: List<Movie>) { similarMovies = value }
    fun setSimilarTvShows(value: List<TvShow>) { similarTvShows = value }
    fun getEpisodeList(): List<Episode> = episodeList
    fun setEpisodeList(value: List<Episode>) { episodeList = value }
    fun getCurrentEpisodeIndex(): Int = currentEpisodeIndex
    fun setCurrentEpisodeIndex(value: Int) { currentEpisodeIndex = value }
}
