/*
 * Backs a movie detail screen: it loads movie details into a state flow, resolves playable streams
 * through the engine repository, and hands the chosen links plus playback metadata to a shared
 * link store that the player reads. A watch request moves the watch state from Loading to Ready or
 * Error, then starts a background fetch of alternate servers whose results land in a separate flow
 * with the primary URLs removed. The mbox and variant IDs chosen here are kept in mutable fields
 * and copied into the playback info when the player is prepared, so the watch or dub flow must run
 * before preparePlayer to carry them over. Favorites go through the DAO, keyed by the last loaded
 * movie ID.
 */
package norrarix.ott.presentation.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ContentStateHolder
import app.core.DetailResult
import app.core.DubVariant
import app.core.DetailResult.ErrorEvent
import norrarix.ott.data.local.dao.FavoriteDao
import norrarix.ott.data.local.entity.FavoriteEntity
import app.core.LoadingState
import app.core.MovieRepository
import app.core.PlaybackInfo
import app.core.SuccessState
import app.core.WatchState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import norrarix.ott.data.download.DownloadRepository
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.engine.EngineRepository
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.data.remote.subtitles.OpenSubtitlesRepository
import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.presentation.watch.VideoLinksStore

/**
 * Each underscore-prefixed flow is written here and exposed read-only through the matching
 * property; all work is launched in viewModelScope, so it stops when the view model is cleared.
 */
@HiltViewModel
class MovieDetailViewModel @Inject constructor(
    internal val movieRepository: MovieRepository,
    private val favoriteRepository: FavoriteDao,
    val engineRepository: EngineRepository,
    private val videoLinksStore: VideoLinksStore,
    private val downloadRepository: DownloadRepository,
    private val tmdbApiService: TmdbApiService,
) : ViewModel() {

    /**
     * Starts in LoadingState, so the screen shows loading until the first loadMovie result
     * arrives.
     */
    val _state = MutableStateFlow<DetailResult>(LoadingState)

    val state = _state.asStateFlow()

    val _watchState = MutableStateFlow<WatchState>(WatchState.Idle)

    val watchState = _watchState.asStateFlow()

    /**
     * Alternate streams fetched in the background, kept apart from
     * [_watchState]. Cleared when a new watch request starts.
     */
    val _extraLinks = MutableStateFlow<List<VideoLink>>(emptyList())

    val extraLinks = _extraLinks.asStateFlow()

    /**
     * Holds the one alternates fetch in flight; a new fetch or a new watch request cancels it
     * first.
     */
    private var prefetchJob: Job? = null

    /** True while the secondary (remaining-server) alternates fetch is in flight. */
    val _alternatesLoading = MutableStateFlow(false)

    val alternatesLoading = _alternatesLoading.asStateFlow()

    /** Dub/audio variants for the active source. */
    val _dubVariants = MutableStateFlow<List<DubVariant>>(emptyList())

    val dubVariants = _dubVariants.asStateFlow()

    /** Subject ID of the currently selected variant. */
    var selectedVariantSubjectId: String? = null

    /**
     * Set once by markAutoWatchTriggered and never reset in this class.
     */
    private var autoWatchTriggered = false

    /** Mbox ID of the movie whose sources are displayed. */
    var selectedMboxId: String? = null

    /** Fetches alternate sources in the background, leaving out the URLs in [primaryUrls]. */
    fun prefetchAlternateMovieSources(
        tmdbId: Int,
        title: String?,
        year: String?,
        imdbId: String?,
        primaryUrls: Set<String>,
    ) {
        // Cancelling here keeps a slower, older fetch from overwriting the alternates of a newer
        // request.
        prefetchJob?.cancel()
        _alternatesLoading.value = true

        prefetchJob = viewModelScope.launch {
            // The loading flag drops as soon as the scrape returns, success or failure; on failure
            // the coroutine exits and the previous extra links stay.
            val results =
                engineRepository.scrapeMovieSourcesWithDubs(
                    tmdbId,
                    title,
                    year,
                    imdbId,
                ).also { _alternatesLoading.value = false }.getOrElse { return@launch }
            // For example, if the scrape returns URLs a, b and c and primaryUrls holds a, only b
            // and c are published.
            _extraLinks.value = results.links.filter { it.url !in primaryUrls }
            // A result without an mbox ID leaves the mbox ID and dub variants from the primary
            // request untouched.
            if (results.mboxId != null) {
                selectedMboxId = results.mboxId
                _dubVariants.value = results.dubVariants
            }
        }
    }

    fun enqueueDownload(link: VideoLink, meta: ContentStateHolder) {
        downloadRepository.enqueue(link, meta)
    }

    // ID of the movie last loaded; drives [isFavorite].
    private val _movieId = MutableStateFlow(0)

    /**
     * Until loadMovie runs the ID is 0, so the DAO is queried for "0"; each new ID switches to a
     * fresh DAO flow and drops the old one.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val isFavorite =
        _movieId.flatMapLatest { id -> favoriteRepository.isFavorite(id.toString()) }

    /**
     * Serializes toggleFavorite so each toggle reads the favorite flag only after the previous add
     * or remove has finished.
     */
    val favoriteMutex = Mutex()

    fun loadMovie(movieId: Int) {
        _movieId.value = movieId
        viewModelScope.launch {
            // Set inside the coroutine, so a reload shows loading again before the repository
            // result replaces it.
            _state.value = LoadingState
            movieRepository.getMovieDetail(movieId)
                .onSuccess { detail ->
                    _state.value = SuccessState(detail)
                }
                .onFailure { e ->
                    _state.value = ErrorEvent(e.message ?: "Failed to load movie")
                }
        }
    }

    fun onEngineWatchMovie(tmdbId: Int, originalTitle: String, year: String?, imdbId: String? = null) {
        // Clears all per-request state before scraping so the screen never mixes the sources,
        // variants or mbox ID of an earlier request with the new one.
        _watchState.value = WatchState.Loading
        selectedMboxId = null
        selectedVariantSubjectId = null
        prefetchJob?.cancel()
        _extraLinks.value = emptyList()
        _dubVariants.value = emptyList()
        // Stays true through the primary scrape and the follow-up alternates fetch; it is cleared
        // by that fetch or by the failure branch below.
        _alternatesLoading.value = true
        viewModelScope.launch {
            val result = engineRepository.scrapeMovieSourcesWithDubs(
                tmdbId = tmdbId,
                title = originalTitle,
                year = year,
                imdbId = imdbId
            )
            result.onSuccess { data ->
                selectedMboxId = data.mboxId
                _dubVariants.value = data.dubVariants
                _watchState.value = WatchState.Ready(data.links)
                // Prefetch alternate servers, excluding the primary
                // stream URLs so nothing gets double-scraped.
                val excluded = data.links.map { it.url }.toHashSet()
                // The alternates fetch calls the same scrape with the same arguments; its links
                // reach extraLinks only after the primary URLs are filtered out.
                prefetchAlternateMovieSources(tmdbId, originalTitle, year, imdbId, excluded)
            }.onFailure { e ->
                _alternatesLoading.value = false
                _watchState.value = WatchState.Error(
                    e.message ?: "Stream not available. Try another movie."
                )
            }
        }
    }

    fun onVariantSelected(
        variant: DubVariant,
        mboxId: String,
        season: Int? = null,
        episode: Int? = null,
    ) {
        // The variant's subject ID is stored before the scrape, so it is kept even when the scrape
        // fails and later goes into the playback info.
        _watchState.value = WatchState.Loading
        viewModelScope.launch {
            selectedVariantSubjectId = variant.subjectId
            val result = engineRepository.scrapeVariantSources(
                variant = variant,
                mboxId = mboxId,
                season = season,
                episode = episode,
            )
            result
                .onSuccess { links ->
                    _watchState.value = WatchState.Ready(links)
                }
                .onFailure { e ->
                    _watchState.value = WatchState.Error(
                        e.message ?: "No streams found for this audio variant."
                    )
                }
        }
    }

    fun preparePlayer(links: List<VideoLink>, movie: MovieDetail) {
        videoLinksStore.setLinks(links)
        val prevInfo = videoLinksStore.getInfo()
        // The resume position carries over only when the stored info is for this same movie; any
        // other title or a TV item starts at 0.
        val resumeMs = if (prevInfo.mediaId == movie.id && prevInfo.mediaType == "movie") prevInfo.startPositionMs else 0L
        // Runtime in minutes becomes hours and minutes, e.g. 135 gives "2h 15m", while null or 0
        // gives an empty string; year is the first four characters of releaseDate, and a blank
        // original title falls back to the title.
        videoLinksStore.setInfo(
            PlaybackInfo(
                mediaId = movie.id,
                mediaType = "movie",
                title = movie.title,
                originalTitle = movie.originalTitle.ifBlank { movie.title },
                overview = movie.overview,
                rating = movie.voteAverage,
                year = movie.releaseDate.take(4),
                genres = movie.genres.map { it.name },
                runtime = movie.runtime?.takeIf { it > 0 }?.let { "${it / 60}h ${it % 60}m" } ?: "",
                posterPath = movie.posterPath,
                backdropPath = movie.backdropPath,
                startPositionMs = resumeMs,
                mboxId = selectedMboxId,
                variantSubjectId = selectedVariantSubjectId
            )
        )
        val similar = movie.similar?.results ?: emptyList()
        videoLinksStore.setSimilarMovies(similar)
        // Movies have no TV recommendations or episodes, so these lists are emptied and the
        // episode index set to -1, leaving nothing from a prior show in the shared store.
        videoLinksStore.setSimilarTvShows(emptyList())
        videoLinksStore.setEpisodeList(emptyList())
        videoLinksStore.setCurrentEpisodeIndex(-1)
    }

    fun preparePlayerWithDub(
        variant: DubVariant,
        movie: MovieDetail,
        onReady: () -> Unit,
        onFail: () -> Unit,
    ) {
        viewModelScope.launch {
            // getOrThrow turns a failed result into an exception, so runCatching routes both
            // failed results and thrown errors to onFail.
            runCatching {
                engineRepository.scrapeVariantSources(
                    variant = variant,
                    movieTitle = movie.title,
                    mboxId =  null
                ).getOrThrow()
            }.onSuccess { links ->
                preparePlayer(links, movie)
                // onReady runs only after preparePlayer has filled the store with the variant's
                // links and metadata.
                onReady()
            }.onFailure {
                onFail()
            }
        }
    }

    fun resetWatchState() {
        _watchState.value = WatchState.Idle
        _alternatesLoading.value = false
        _dubVariants.value = emptyList()
    }


    /**
     * Last-saved resume position for [mediaId]; 0 if none or a different
     * movie.
     */
    fun resumePositionMsFor(mediaId: Int): Long =
        videoLinksStore.getInfo().startPositionMs
            .takeIf { videoLinksStore.getInfo().mediaId == mediaId && videoLinksStore.getInfo().mediaType == "movie" } ?: 0L

    /**
     * Replay the last cached stream for [mediaId] if one is already in
     * [VideoLinksStore].
     */
    fun tryResumeFromHistory(mediaId: Int): Boolean {
        val info = videoLinksStore.getInfo()
        // All three checks must hold; a stored TV item with the same ID fails the media type check
        // and false is returned.
        if (info.mediaId == mediaId && info.mediaType == "movie" && videoLinksStore.getLinks().isNotEmpty()) {
            val links = videoLinksStore.getLinks()
            // Cached links are shown at once; alternates are refetched only when the loaded state
            // holds a MovieDetail, otherwise the extra links stay as they are.
            _watchState.value = WatchState.Ready(links)
            ((_state.value as? SuccessState)?.data as? MovieDetail)?.let { detail ->
                prefetchAlternateMovieSources(
                    tmdbId = detail.id,
                    title = detail.originalTitle.ifBlank { detail.title }.trim(),
                    year = detail.releaseDate.take(4).ifBlank { null },
                    imdbId = detail.imdbId,
                    primaryUrls = links.map { it.url }.toHashSet()
                )
            }
            // Returns true even when no alternates fetch was started.
            return true
        }
        return false
    }

    /**
     * Fire-and-forget warm-up: launches one background fetch per provider
     * name; a failing provider is ignored.
     */
    fun warmUpMovieProviders(
        providerNames: List<String>,
        tmdbId: Int,
        title: String,
        year: String?,
        imdbId: String?,
    ) {
        // Each provider gets its own coroutine with a one-item provider list, e.g. ["a", "b"]
        // starts two fetches; runCatching keeps an exception in one fetch from escaping its
        // coroutine.
        providerNames.forEach { provider ->
            viewModelScope.launch {
                runCatching {
                    engineRepository.warmUpStreams(
                        tmdbId = tmdbId,
                        title = title,
                        year = year,
                        imdbId = imdbId,
                        seasonNumber = null,
                        episodeNumber = null,
                        providers = listOf(provider),
                    )
                }
            }
        }
    }

    /**
     * A failed lookup yields an empty list; entries without a download link or language name are
     * dropped, and one subtitle is kept per language, keyed by the lowercase ISO 639 code or, if
     * that is blank, the lowercase language name, so "EN" and "en" collapse to the first one.
     */
    suspend fun fetchDownloadSubtitles(movieId: Int): List<OpenSubtitle> =
        OpenSubtitlesRepository
            .getSubtitles(tmdbApiService, "movie", movieId)
            .getOrDefault(emptyList())
            .filter { it.subDownloadLink.isNotBlank() && it.languageName.isNotBlank() }
            .distinctBy { it.iso639.lowercase().ifBlank { it.languageName.lowercase() } }

    /**
     * Returns true only the first time it is called on this view model.
     */
    fun markAutoWatchTriggered(): Boolean {
        if (autoWatchTriggered) return false
        autoWatchTriggered = true
        return true
    }

    fun toggleFavorite(movie: MovieDetail) {
        viewModelScope.launch {
            favoriteMutex.withLock {
                // first() reads the flag for whichever movie ID was last loaded at that moment.
                val currentlyFav = isFavorite.first()
                // IDs are stored as strings; genres are joined with the default ", " separator and
                // the year is the first four characters of the release date.
                if (currentlyFav) favoriteRepository.removeFavorite(movie.id.toString())
                else favoriteRepository.addFavorite(FavoriteEntity(
                    id = movie.id.toString(), title = movie.title, originalName = movie.originalTitle,
                    posterUrl = movie.posterPath, mediaType = "MOVIE", tmdbId = movie.id.toString(),
                    releaseDate = movie.releaseDate, year = movie.releaseDate.take(4),
                    genres = movie.genres.joinToString { it.name }, backdropUrl = movie.backdropPath,
                    overview = movie.overview, rating = movie.voteAverage.toString()
                ))
            }
        }
    }

    fun updateResumePosition(positionMs: Long) {
        // Only the position changes; the copy keeps the media ID and type, so resumePositionMsFor
        // and preparePlayer can still match it later.
        videoLinksStore.setInfo(videoLinksStore.getInfo().copy(startPositionMs = positionMs))
    }
}
