/*
 * Lists watch history and resumes an item by fetching playable links, filling the shared
 * VideoLinksStore, and sending a one-shot navigation event that the screen collects to open the
 * player. prepareAndResume uses _isLaunching to ignore new requests while one is running. It asks
 * the engine for fresh links first. If that fails for a movie, it retries with the stored mboxId
 * and then with cached links keyed by variantSubjectId, while episodes go straight to an error.
 * launchError holds the last failure message until dismissError or the next attempt clears it.
 */
package norrarix.ott.presentation.profile

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.BUFFERED
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import norrarix.ott.data.datastore.WatchHistoryDataStore
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.engine.EngineRepository
import norrarix.ott.data.remote.engine.EngineResult
import norrarix.ott.domain.model.WatchHistoryItem
import norrarix.ott.presentation.watch.VideoLinksStore

import app.core.PlaybackInfo
import app.core.WatchHistoryRepository
import app.core.WatchNavigation

@HiltViewModel
class WatchHistoryReaderViewModel @Inject constructor(
    internal val historyStore: WatchHistoryDataStore,
    internal val historyRepository: WatchHistoryRepository,
    internal val engineRepository: EngineRepository,
    internal val videoLinksStore: VideoLinksStore,
) : ViewModel() {

    companion object {
        /**
         * This one tag is shared by every log line, so the whole resume path can be filtered
         * together.
         */
        private const val TAG = "RESUME_WATCH"
    }

    /**
     * The list starts empty and follows the data store while the screen is subscribed.
     */
    val history: StateFlow<List<WatchHistoryItem>> = historyStore.history
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The flag is true from the start of a resume coroutine until its finally block. Internal
     * visibility lets other code in the module set it around resumeWith, which never touches it.
     */
    internal val _isLaunching = MutableStateFlow(false)
    val isLaunching: StateFlow<Boolean> = _isLaunching.asStateFlow()

    internal val _launchError = MutableStateFlow<String?>(null)
    val launchError: StateFlow<String?> = _launchError.asStateFlow()

    /**
     * With a buffered channel, each navigation is received by one collector, and events sent while
     * nobody collects wait in the buffer instead of being dropped.
     */
    private val _navEvent = Channel<WatchNavigation>(BUFFERED)
    val navEvent = _navEvent.receiveAsFlow()

    /**
     * Populates the store and navigates to the player from [links].
     * Does NOT set isLaunching — the caller owns that state.
     */
    internal suspend fun resumeWith(
        links: List<VideoLink>,
        item: WatchHistoryItem,
        mboxId: String? = null,
        variantSubjectId: String? = null,
    ) {

        // Populate VideoLinksStore so the player can read them
        videoLinksStore.setLinks(links)
        // A missing year is stored as an empty string, and startPositionMs carries the item's
        // saved progressMs.
        videoLinksStore.setInfo(
            PlaybackInfo(
                mediaId = item.mediaId,
                mediaType = item.mediaType,
                title = item.title,
                posterPath = item.posterPath,
                backdropPath = item.backdropPath,
                year = item.year ?: "",
                startPositionMs = item.progressMs,
                mboxId = mboxId,
                variantSubjectId = variantSubjectId,
                season = item.season,
                episode = item.episode,
            )
        )
        // The store is shared, so the episode list and index are reset here to stop an earlier
        // session's list from reaching this playback.
        videoLinksStore.setEpisodeList(emptyList())
        videoLinksStore.setCurrentEpisodeIndex(-1)

        // The navigation event is sent only after all the store writes above, so the player finds
        // links and info already set. The send may suspend if the buffer is full.
        Log.d(TAG, "resumeWith: ${links.size} links resumeMs=${item.progressMs}")

        // Fire navigation event — _isLaunching reset happens in finally (caller's responsibility)
        _navEvent.send(
            WatchNavigation(
                mediaType = item.mediaType,
                mediaId = item.mediaId,
                title = item.title,
            )
        )
    }

    /**
     * Prepare fresh video links from the engine then navigate to the player.
     * Automatically updates the stored engine identifiers if the API returns new ones.
     *
     * Fallback chain on fetch failure:
     *   1. New engine IDs from API (best)
     *   2. Stored mboxId
     *   3. Stored variantSubjectId
     *   4. Error → guide user to search manually
     */
    fun prepareAndResume(item: WatchHistoryItem) {
        Log.d(TAG, "prepareAndResume: mediaId=${item.mediaId} type=${item.mediaType} title=${item.title}" +
            " season=${item.season} episode=${item.episode} resumeMs=${item.progressMs}" +
            " storedMboxId=${item.mboxId} variantSubjectId=${item.variantSubjectId}" +
            " isLaunching=${_isLaunching.value}")
        // A call made while a resume is in progress is ignored, not queued.
        if (_isLaunching.value) {
            Log.d(TAG, "prepareAndResume: blocked by isLaunching guard")
            return
        }
        viewModelScope.launch {
            _isLaunching.value = true
            // Any earlier error is cleared so the screen shows only this attempt's outcome.
            _launchError.value = null
            try {
                Log.d(TAG, "prepareAndResume: fetching video links for '${item.title}'")
                val result = engineRepository.getVideoLinks(
                    mediaId = item.mediaId,
                    mediaType = item.mediaType,
                    title = item.title,
                    season = item.season,
                    episode = item.episode,
                )

                when (result) {
                    is EngineResult.Success -> {
                        Log.d(TAG, "prepareAndResume: SUCCESS — ${result.data.links.size} links found")

                        // Update stored engine IDs if the API returned new valid ones
                        if (result.data.mboxId != item.mboxId || result.data.variantSubjectId != item.variantSubjectId) {
                            // IDs are written back when either one differs, including when the API
                            // returns null for one. For example, stored mboxId "m1" and API mboxId
                            // null leads to an update with null.
                            Log.d(TAG, "prepareAndResume: engine IDs changed — updating DB")
                            historyRepository.updateEngineIds(
                                mediaId = item.mediaId,
                                mediaType = item.mediaType,
                                season = item.season,
                                episode = item.episode,
                                mboxId = result.data.mboxId,
                                variantSubjectId = result.data.variantSubjectId,
                            )
                        }

                        // Unlike the database update above, null API IDs fall back to the stored
                        // ones here. For example, API mboxId null with stored "m1" passes "m1" to
                        // the store.
                        resumeWith(
                            links = result.data.links,
                            item = item,
                            // Prefer API-returned IDs; fall back to stored ones
                            mboxId = result.data.mboxId ?: item.mboxId,
                            variantSubjectId = result.data.variantSubjectId ?: item.variantSubjectId,
                        )
                    }

                    is EngineResult.Error -> {
                        Log.w(TAG, "prepareAndResume: WARNING — fresh pipeline failed (${result.message})")

                        // Episodes (season != null) never fall back to stored links.
                        if (item.season != null) {
                            Log.e(TAG, "prepareAndResume: series episode — cannot fallback to stored links (would break prev/next buttons)")
                            // The first fetch's message is shown, and the finally block still
                            // clears _isLaunching after return@launch.
                            _launchError.value = result.message
                            return@launch
                        }

                        // For movies only: try stored mboxId first, then variantSubjectId.
                        val storedMboxId = item.mboxId
                        // isNullOrEmpty treats an empty stored ID the same as a missing one, so
                        // the code skips straight to fallback 3.
                        if (!storedMboxId.isNullOrEmpty()) {
                            Log.w(TAG, "prepareAndResume: trying fallback 2 — stored mboxId=$storedMboxId")
                            // This retry passes the stored mboxId without season or episode, which
                            // matches the movie-only path reached here.
                            val fallback2 = engineRepository.getVideoLinks(
                                mediaId = item.mediaId,
                                mediaType = item.mediaType,
                                title = item.title,
                                mboxId = storedMboxId,
                            )
                            if (fallback2 is EngineResult.Success) {
                                Log.d(TAG, "prepareAndResume: FALLBACK 2 SUCCESS — ${fallback2.data.links.size} links with stored mboxId")
                                resumeWith(fallback2.data.links, item, mboxId = storedMboxId, variantSubjectId = item.variantSubjectId)
                                return@launch
                            }
                            // On failure the flow continues to the variantSubjectId step instead
                            // of returning.
                            Log.w(TAG, "prepareAndResume: FALLBACK 2 FAILED (${(fallback2 as EngineResult.Error).message}), trying FALLBACK 3")
                        }

                        // Fallback 3: stored variantSubjectId (cached links from EngineRepository)
                        val storedVariantSubjectId = item.variantSubjectId
                        if (!storedVariantSubjectId.isNullOrEmpty()) {
                            // An empty list counts as a miss.
                            val cachedLinks = engineRepository.getCachedVideoLinks(storedVariantSubjectId)
                            if (cachedLinks.isNotEmpty()) {
                                Log.d(TAG, "prepareAndResume: FALLBACK 3 SUCCESS — ${cachedLinks.size} cached links via variantSubjectId")
                                // mboxId is left at its null default here, so the player's info
                                // carries only variantSubjectId.
                                resumeWith(cachedLinks, item, variantSubjectId = storedVariantSubjectId)
                                return@launch
                            }
                            Log.e(TAG, "prepareAndResume: FALLBACK 3 FAILED — no cached links for variantSubjectId=$storedVariantSubjectId")
                        }

                        Log.e(TAG, "prepareAndResume: ALL fallbacks failed — cannot resume '${item.title}'")
                        // The reported message comes from the first fetch, not from fallback 2.
                        _launchError.value = result.message
                    }

                    is EngineResult.Loading -> { /* not expected — getVideoLinks never emits Loading */ }
                }
            } finally {
                // This runs on success, error, early return and cancellation, so the guard in
                // prepareAndResume is always released.
                _isLaunching.value = false
            }
        }
    }

    fun removeItem(item: WatchHistoryItem) {
        // The list is not edited locally, and any change reaches the screen only through the
        // history flow.
        viewModelScope.launch { historyRepository.remove(item) }
    }

    fun clearAll() {
        viewModelScope.launch { historyRepository.clearAll() }
    }

    /**
     * The next prepareAndResume also clears the message, so calling this is needed only to hide an
     * error without retrying.
     */
    fun dismissError() { _launchError.value = null }
}
