/*
 * Records the start and progress of playback into watch history, launching each write on
 * viewModelScope so that callers never suspend. recordStart attaches engine identifiers from the
 * shared VideoLinksStore only when that store's current info is for the same mediaId.
 * updateProgress falls back to the store's mediaId when the caller passes 0.
 */
package norrarix.ott.presentation.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

import norrarix.ott.data.datastore.WatchHistoryDataStore
import norrarix.ott.presentation.watch.VideoLinksStore

/**
 * Minimal ViewModel for recording watch history from player screens.
 */
@HiltViewModel
class WatchRecordViewModel @Inject constructor(
    private val store: VideoLinksStore,
    internal val historyStore: WatchHistoryDataStore,
) : ViewModel() {

    fun recordStart(
        mediaId: Int,
        mediaType: String,
        title: String,
        posterPath: String?,
        backdropPath: String?,
        year: String?,
        season: Int? = null,
        episode: Int? = null,
    ) {
        // A zero mediaId or a blank title makes the call a no-op, so no history entry is created
        // for it.
        if (mediaId == 0 || title.isBlank()) return
        // Get engine context from store if available
        val currentInfo = store.info
        // Engine identifiers only apply when the stored info belongs to this media
        val mboxId = if (currentInfo.mediaId == mediaId) currentInfo.mboxId else null
        // For example, if the store still holds info for mediaId 12 and this call is for 34, both
        // identifiers are null rather than borrowed from the other title.
        val variantSubjectId = if (currentInfo.mediaId == mediaId) currentInfo.variantSubjectId else null
        viewModelScope.launch {
            historyStore.recordStart(
                mediaId = mediaId,
                mediaType = mediaType,
                title = title,
                posterPath = posterPath,
                backdropPath = backdropPath,
                year = year,
                season = season,
                episode = episode,
                mboxId = mboxId,
                variantSubjectId = variantSubjectId,
            )
        }
    }

    fun updateProgress(mediaId: Int, mediaType: String, positionMs: Long, durationMs: Long) {
        // Progress that is not positive is dropped, so positionMs = 0 or an unknown duration of 0
        // writes nothing.
        if (positionMs <= 0 || durationMs <= 0) return
        // A mediaId of 0 is replaced by the store's current mediaId, and if that is also 0 the
        // update is discarded.
        val id = if (mediaId != 0) mediaId else store.info.mediaId
        if (id == 0) return
        viewModelScope.launch {
            historyStore.updateProgress(id, mediaType, positionMs, durationMs)
        }
    }
}
