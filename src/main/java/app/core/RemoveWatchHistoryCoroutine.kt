/*
 * Wraps a single removal from the view model's history store, deleting the entry that matches the
 * item's media id and media type.
 */
package app.core

import norrarix.ott.domain.model.WatchHistoryItem
import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel

class RemoveWatchHistoryCoroutine(
    private val viewModel: WatchHistoryReaderViewModel,
    private val historyItem: WatchHistoryItem
) {
    suspend fun run() {
        viewModel.historyStore.removeItem(historyItem.mediaId, historyItem.mediaType)
    }
}
