package app.core

import norrarix.ott.data.remote.aflaam.VideoLink

/** Progress of a "watch" request on a detail screen: idle, fetching streams, ready, or failed. */
sealed class WatchState {

    object Idle : WatchState()

    object Loading : WatchState()

    /** TV only: the user has to pick an episode first. */
    object EpisodePicker : WatchState()

    data class Ready(val links: List<VideoLink>) : WatchState() {
        val items: List<VideoLink> get() = links
    }

    /** Streams were found for [data] (e.g. the anime whose episode is played). */
    data class Success(val data: Any?) : WatchState()

    /** [showRetry] offers the user a retry action. */
    data class Error(val message: String, val showRetry: Boolean = true) : WatchState()
}

typealias WatchStateIdle = WatchState.Idle
typealias WatchStateLoading = WatchState.Loading
typealias WatchStateEpisodePicker = WatchState.EpisodePicker
typealias PlaybackLoading = WatchState.Loading
typealias PlaybackLoaded = WatchState.Ready
typealias PlaybackError = WatchState.Error
typealias PlaybackUiState = WatchState
