/*
 * Clears watch history in two steps: the view model's history store first, then its repository.
 */
package app.core

import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel

class ClearWatchHistoryAction2(
    private val viewModel: WatchHistoryReaderViewModel,
) {
    suspend operator fun invoke() {
        viewModel.historyStore.clearAll()
        viewModel.historyRepository.clearHistory()
    }
}
