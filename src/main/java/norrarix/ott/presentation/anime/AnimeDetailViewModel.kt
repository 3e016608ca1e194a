/*
 * Drives an anime detail screen and its hand-off to playback. load fetches the detail once into
 * state as a success or an error. onWatchEpisode fetches the detail again to find the episode,
 * then loads its streams, and it needs state to already hold a successful AnimeDetail. On success,
 * preparePlayer fills the shared VideoLinksStore before watchState turns Success, so the watch
 * screen reads a filled store. resetWatchState puts watchState back to Idle.
 */
package norrarix.ott.presentation.anime

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import norrarix.ott.data.download.DownloadRepository
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.AnimeDetail
import norrarix.ott.domain.model.AnimeEpisode
import norrarix.ott.domain.model.AnimeItem
import norrarix.ott.presentation.watch.VideoLinksStore
import app.core.AnimeRepository
import app.core.ContentStateHolder
import app.core.DetailResult
import app.core.LoadingState
import app.core.PlaybackInfo
import app.core.SuccessState
import app.core.WatchState

@HiltViewModel
class AnimeDetailViewModel @Inject constructor(
    private val animeRepository: AnimeRepository,
    private val videoLinksStore: VideoLinksStore,
    private val downloadRepository: DownloadRepository
) : ViewModel() {

    /**
     * Starts as LoadingState, and only load replaces it; onWatchEpisode reads the anime item from
     * here.
     */
    private val _state = MutableStateFlow<DetailResult>(LoadingState)
    val state: StateFlow<DetailResult> = _state.asStateFlow()

    // Loading dar zameine episode hengame kilick
    private val _watchState = MutableStateFlow<WatchState>(WatchState.Idle)
    /**
     * Moves Idle, then Loading, then Success or Error; only resetWatchState returns it to Idle.
     */
    val watchState: StateFlow<WatchState> = _watchState.asStateFlow()

    /**
     * Passes the link and metadata straight to the download repository; no state in this view
     * model changes.
     */
    fun enqueueDownload(link: VideoLink, meta: ContentStateHolder) {
        downloadRepository.enqueue(link, meta)
    }

    fun load(animeId: Int) {
        viewModelScope.launch {
            // getAnimeDetail yields a Result: fold maps success to SuccessState and failure to
            // ErrorEvent with the exception message, or an empty message when there is none.
            _state.value = animeRepository.getAnimeDetail(animeId)
                .fold({ SuccessState(it) }, { DetailResult.ErrorEvent(it.message ?: "") })
        }
    }

    fun resetWatchState() {
        _watchState.value = WatchState.Idle
    }

    fun onWatchEpisode(animeId: Int, episodeId: String) {
        // Set synchronously, before the coroutine starts, so observers see Loading at once.
        _watchState.value = WatchState.Loading

        viewModelScope.launch {
            // The detail is fetched again rather than read from state, so a failed fetch and an
            // unmatched episode id both end in the same not-found error.
            val episode = animeRepository.getAnimeDetail(animeId).getOrNull()?.episodes?.find { it.id == episodeId }
            if (episode != null) {
                // A failed stream request counts as an empty list, so both cases give the no-links
                // error.
                val links = animeRepository.getEpisodeStreams(animeId, episode.id).getOrDefault(emptyList())
                if (links.isNotEmpty()) {
                    // The item comes from the detail that load stored; if state is still Loading
                    // or ErrorEvent this is null, and the data error is set even though links were
                    // found.
                    val anime = ((_state.value as? SuccessState)?.data as? AnimeDetail)?.item
                    if (anime != null) {
                        // The store is filled before Success is published, so anything reacting to
                        // Success finds links and info already set.
                        preparePlayer(links, anime, episode)
                        _watchState.value = WatchState.Success(anime)
                    } else {
                        _watchState.value = WatchState.Error("خطأ في البيانات، يرجى المحاولة مجدداً.")
                    }
                } else {
                    _watchState.value = WatchState.Error("لم يتم العثور على روابط مشاهدة لهذه الحلقة.")
                }
            } else {
                _watchState.value = WatchState.Error("لم يتم العثور على هذه الحلقة، يرجى المحاولة مجدداً.")
            }
        }
    }

    // =========================================================================
    // PLAYER PREP MAHSUS BARAYE ANIME
    // =========================================================================
    fun preparePlayer(links: List<VideoLink>, anime: AnimeItem, episode: AnimeEpisode) {
        // Replaces everything in the shared store for a single anime episode. For example, title
        // "Foo" and episode name "Ep 1" give "Foo · Ep 1"; genres are always empty.
        videoLinksStore.setLinks(links)

        videoLinksStore.setInfo(
            PlaybackInfo(
                mediaId = anime.id,
                mediaType = "anime",
                title = "${anime.title} · ${episode.name}", // Inja esme anime va shomare/esme hengam barash benevis mishe
                overview = anime.overview,
                rating = anime.voteAverage,
                year = anime.releaseYear,
                genres = emptyList(),
                posterPath = anime.posterPath,
                backdropPath = anime.backdropPath
            )
        )

        // Emptied so no similar titles left in the shared store from an earlier session stay
        // visible.
        videoLinksStore.setSimilarMovies(emptyList())
        videoLinksStore.setSimilarTvShows(emptyList())

        // An empty list with index -1 marks no current position, so the player has no episode list
        // to step through.
        videoLinksStore.setEpisodeList(emptyList())
        videoLinksStore.setCurrentEpisodeIndex(-1)
    }
}
