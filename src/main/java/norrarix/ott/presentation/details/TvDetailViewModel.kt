/*
 * Backs a TV show detail screen. It loads the show into a state flow and moves a watch state
 * between idle, loading, episode picker and loaded. Before the player opens, it fills the shared
 * VideoLinksStore with links, playback metadata and an episode list. Each asynchronous action is a
 * task object launched through CoroutineLauncher on viewModelScope, and each task receives this
 * view model. Resume data lives in VideoLinksStore.info: preparePlayer and updateResumePosition
 * write it, and the resume helpers read it back only when the media id, the "tv" type and, where
 * checked, the season and episode match.
 */
package norrarix.ott.presentation.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.Job
import app.core.CoroutineLauncher
import app.core.ContentStateHolder
import app.core.DubVariant
import app.core.Episode
import norrarix.ott.data.local.dao.FavoriteDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import app.core.IndexedFlowLambda
import kotlinx.coroutines.flow.MutableStateFlow
import app.core.LoadTvShowTask
import app.core.LoadingState
import kotlinx.coroutines.flow.StateFlow
import app.core.PlaybackInfo
import app.core.PlaybackLoaded
import app.core.PrefetchAlternateSources
import app.core.PreparePlayerWithDubTask
import kotlinx.coroutines.flow.asStateFlow
import app.core.StreamFetchJob
import app.core.StringUtils
import app.core.SuccessState
import app.core.ToggleFavoriteTask
import app.core.TvRepository
import app.core.TvStreamFetch
import app.core.VariantFetchAction
import app.core.WatchStateEpisodePicker
import app.core.WatchStateIdle
import app.core.WatchStateLoading
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import norrarix.ott.data.download.DownloadRepository
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.engine.EngineRepository
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.data.remote.subtitles.OpenSubtitlesRepository
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.watch.VideoLinksStore

@HiltViewModel
class TvDetailViewModel @Inject constructor(
    @JvmField val tvRepository: TvRepository,
    @JvmField val favoriteRepository: FavoriteDao,
    @JvmField val engineRepository: EngineRepository,
    private val videoLinksStore: VideoLinksStore,
    private val downloadRepository: DownloadRepository,
    private val tmdbApiService: TmdbApiService
) : ViewModel() {
    /**
     * One-shot flag behind markAutoWatchTriggered, so only the first call per view model instance
     * returns true.
     */
    private var autoWatchTriggered = false

    /**
     * Copied into PlaybackInfo.mboxId by preparePlayer. It is reset to null whenever a new episode
     * fetch starts, so a choice made for the previous episode is not carried over.
     */
    @JvmField
    var selectedMboxId: String? = null

    @JvmField
    var selectedVariantSubjectId: String? = null

    /**
     * Typed as Any; tryResumeFromHistory reads the show only when this holds a SuccessState whose
     * data is a TvDetail.
     */
    @JvmField
    val _state: MutableStateFlow<Any> = MutableStateFlow(LoadingState)
    val state: StateFlow<Any> = _state.asStateFlow()
    @JvmField
    val _watchState: MutableStateFlow<Any> = MutableStateFlow(WatchStateIdle)
    val watchState: StateFlow<Any> = _watchState.asStateFlow()
    @JvmField
    val _extraLinks: MutableStateFlow<List<VideoLink>> = MutableStateFlow(emptyList())
    val extraLinks: StateFlow<List<VideoLink>> = _extraLinks.asStateFlow()
    @JvmField
    val _alternatesLoading: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val alternatesLoading: StateFlow<Boolean> = _alternatesLoading.asStateFlow()
    @JvmField
    val _dubVariants: MutableStateFlow<List<DubVariant>> = MutableStateFlow(emptyList())
    val dubVariants: StateFlow<List<DubVariant>> = _dubVariants.asStateFlow()
    /**
     * Kept so that a new episode request can cancel the fetch and prefetch still running for the
     * previous one.
     */
    private var watchEpisodeJob: Job? = null
    private var prefetchJob: Job? = null

    private val _tvId: MutableStateFlow<Int> = MutableStateFlow(0)
    /**
     * flatMapLatest drops the favorite subscription for the old id whenever _tvId changes; the id
     * stays 0 until loadTvShow runs.
     */
    val isFavorite: Flow<Boolean> = _tvId.flatMapLatest(IndexedFlowLambda(7, this, null))

    @JvmField
    val favoriteMutex: Mutex = Mutex()

    fun loadTvShow(tvId: Int) {
        // The id is set before the load is launched, so isFavorite switches to the new show
        // straight away.
        _tvId.value = tvId
        CoroutineLauncher.launch(viewModelScope, null, null, LoadTvShowTask(this, tvId, null), 3)
    }

    fun onEngineShowEpisodePicker() {
        _watchState.value = WatchStateEpisodePicker
    }

    fun onEngineWatchTvEpisode(
        tmdbId: Int,
        title: String,
        year: String?,
        season: Int,
        episode: Int,
        preferredProvider: String? = null
    ) {
        // Both jobs are cancelled first, so a slower fetch for an earlier episode cannot finish
        // after this one starts.
        watchEpisodeJob?.cancel(null)
        prefetchJob?.cancel(null)
        _watchState.value = WatchStateLoading
        selectedMboxId = null
        selectedVariantSubjectId = null
        _extraLinks.value = emptyList()
        _dubVariants.value = emptyList()
        // Alternates are marked as loading before any fetch is launched.
        _alternatesLoading.value = true
        watchEpisodeJob = CoroutineLauncher.launch(
            viewModelScope, null, null,
            StreamFetchJob(tmdbId, season, episode, title, preferredProvider, year, null, this), 3
        )
    }

    fun onVariantSelected(
        variant: DubVariant,
        mboxId: String,
        season: Int? = null,
        episode: Int? = null
    ) {
        // The running episode job is not cancelled here; only the watch state is switched to
        // loading.
        _watchState.value = WatchStateLoading
        CoroutineLauncher.launch(
            viewModelScope, null, null,
            VariantFetchAction(this, mboxId, variant, season, episode, null), 3
        )
    }

    fun prefetchAlternateTvSources(
        tmdbId: Int,
        title: String,
        year: String?,
        season: Int,
        episode: Int,
        primaryUrls: Set<String>
    ) {
        // Only the latest prefetch is kept. A repeated call cancels the earlier one before setting
        // the loading flag again.
        prefetchJob?.cancel(null)
        _alternatesLoading.value = true
        prefetchJob = CoroutineLauncher.launch(
            viewModelScope, null, null,
            PrefetchAlternateSources(this, tmdbId, title, year, season, episode, primaryUrls, null), 3
        )
    }

    fun preparePlayer(links: List<VideoLink>, show: TvDetail, episodeLabel: String = "") {
        videoLinksStore.links = links
        val title = if (episodeLabel.isNotEmpty()) "${show.name} · $episodeLabel" else show.name
        // The label is parsed as "S<season>E<episode>". For example, "S2E5" gives "2E5", then "2",
        // so season 2, and "5", so episode 5. An empty label has no delimiter, so the whole empty
        // string is returned, which does not parse, and both default to 1. "S2E5 Pilot" leaves "5
        // Pilot", so the episode falls back to 1.
        val seasonInt = episodeLabel.substringAfter("S").substringBefore("E").toIntOrNull() ?: 1
        val episodeInt = episodeLabel.substringAfter("E").toIntOrNull() ?: 1
        // The stored start position is reused only when the existing info is for this same show,
        // the "tv" type and the parsed season and episode; otherwise playback starts at 0.
        val savedResume = videoLinksStore.info.let {
            if (it.mediaId == show.id && it.mediaType == "tv" &&
                it.season == seasonInt && it.episode == episodeInt
            ) it.startPositionMs else 0L
        }
        videoLinksStore.info = PlaybackInfo(
            mediaId = show.id,
            mediaType = "tv",
            title = title,
            originalTitle = show.originalName.ifBlank { show.name },
            overview = show.overview,
            rating = show.voteAverage,
            year = show.firstAirDate.take(4),
            genres = show.genres.map { it.name },
            runtime = if (show.numberOfSeasons > 0) "${show.numberOfSeasons} Seasons" else "",
            posterPath = show.posterPath,
            backdropPath = show.backdropPath,
            startPositionMs = savedResume,
            mboxId = selectedMboxId,
            variantSubjectId = selectedVariantSubjectId,
            season = seasonInt,
            episode = episodeInt
        )
        videoLinksStore.similarMovies = emptyList()
        videoLinksStore.similarTvShows = show.similar?.results ?: emptyList()
        // A season number that is not in show.seasons gives a count of 0, so the episode list is
        // empty.
        val episodeCount = show.seasons.firstOrNull { it.seasonNumber == seasonInt }?.episodeCount ?: 0
        videoLinksStore.episodeList = (1..episodeCount).map { epNum ->
            Episode(
                tmdbId = show.id,
                title = show.name,
                year = show.firstAirDate.take(4).ifBlank { null },
                season = seasonInt,
                episode = epNum,
                label = "S${seasonInt}E$epNum"
            )
        }
        // The index is zero-based, so episode 5 maps to index 4.
        videoLinksStore.currentEpisodeIndex = episodeInt - 1
    }

    fun preparePlayerWithDub(
        variant: DubVariant,
        show: TvDetail,
        season: Int,
        episode: Int,
        episodeLabel: String,
        onReady: () -> Unit,
        onFail: () -> Unit
    ) {
        CoroutineLauncher.launch(
            viewModelScope, null, null,
            PreparePlayerWithDubTask(onFail, this, show, episodeLabel, onReady, variant, season, episode, null), 3
        )
    }

    /**
     * Running jobs are not cancelled and extraLinks is not cleared here.
     */
    fun resetWatchState() {
        _watchState.value = WatchStateIdle
        _alternatesLoading.value = false
        _dubVariants.value = emptyList()
    }

    fun toggleFavorite(show: TvDetail) {
        CoroutineLauncher.launch(viewModelScope, null, null, ToggleFavoriteTask(this, show, null), 3)
    }

    fun updateResumePosition(positionMs: Long) {
        // Only the position changes. preparePlayer keeps it only if it is later called for the
        // same show, season and episode.
        videoLinksStore.info = videoLinksStore.info.copy(startPositionMs = positionMs)
    }

    fun resumePositionMsFor(tvId: Int): Long =
        videoLinksStore.info.takeIf { it.mediaId == tvId && it.mediaType == "tv" }?.startPositionMs ?: 0L

    /**
     * Returns null unless the stored info is for this show and holds both a season and an episode.
     */
    fun resumeSeasonEpisodeFor(tvId: Int): Pair<Int, Int>? {
        val info = videoLinksStore.info
        if (info.mediaId != tvId || info.mediaType != "tv") return null
        val s = info.season ?: return null
        val e = info.episode ?: return null
        return s to e
    }

    /**
     * Resumes with the links already in the store, without fetching new ones, and returns false
     * when the stored info is for another show or no links are stored.
     */
    fun tryResumeFromHistory(tvId: Int): Boolean {
        val info = videoLinksStore.info
        if (info.mediaId != tvId || info.mediaType != "tv") return false
        if (videoLinksStore.links.isEmpty()) return false
        val links = videoLinksStore.links
        _watchState.value = PlaybackLoaded(links)
        // Alternate sources are prefetched only once the show has loaded and a season and episode
        // were stored. The current link URLs are passed as primaryUrls.
        val show = (_state.value as? SuccessState)?.data as TvDetail?
        if (show != null) {
            val season = info.season
            val episode = info.episode
            if (season != null && episode != null) {
                prefetchAlternateTvSources(
                    show.id,
                    show.originalName.ifBlank { show.name }.trim(),
                    show.firstAirDate.take(4).ifBlank { null },
                    season,
                    episode,
                    links.mapTo(HashSet()) { it.url }
                )
            }
        }
        return true
    }

    fun markAutoWatchTriggered(): Boolean {
        if (autoWatchTriggered) return false
        autoWatchTriggered = true
        return true
    }

    /**
     * One fetch is launched per provider name. These jobs are not stored, so later episode
     * requests do not cancel them.
     */
    fun warmUpTvProviders(providerNames: List<String>, tmdbId: Int, title: String, year: String?, season: Int, episode: Int) {
        providerNames.forEach { name ->
            CoroutineLauncher.launch(
                viewModelScope, null, null,
                TvStreamFetch(tmdbId, season, episode, name, title, year, null, this), 3
            )
        }
    }

    fun enqueueDownload(link: VideoLink, meta: ContentStateHolder) {
        downloadRepository.enqueue(link, meta)
    }

    /**
     * Subtitles that have a download link and a language name, one per
     * language. Failures collapse to an empty list.
     */
    suspend fun fetchDownloadSubtitles(tvId: Int, season: Int?, episode: Int?): List<OpenSubtitle> {
        // A failed Result becomes an empty list, so callers never see the error.
        val subtitles = OpenSubtitlesRepository.getSubtitles(
            tmdbApiService, "tv", tvId, season, episode
        ).getOrElse { emptyList() }
        // The deduplication key is the lowercased ISO 639 code, or the lowercased language name
        // when the code is blank. distinctBy keeps the first subtitle for each key.
        return subtitles
            .filter { !it.subDownloadLink.isBlank() && !it.languageName.isBlank() }
            .distinctBy { subtitle ->
                subtitle.iso639.lowercase(Locale.ROOT).ifBlank { subtitle.languageName.lowercase(Locale.ROOT) }
            }
    }
}
