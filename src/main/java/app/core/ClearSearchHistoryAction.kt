/*
 * Clears every entry in the search view model's history data store.
 */
package app.core

import norrarix.ott.presentation.search.SearchViewModel

class ClearSearchHistoryAction(private val viewModel: SearchViewModel) {
    suspend fun clearSearchHistory() {
        viewModel.clearHistory()
    }
}
