/*
 * Overwrites the watch history preference with an empty JSON array, clearing every stored entry.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences
import norrarix.ott.data.datastore.WatchHistoryDataStore

class ClearWatchHistoryAction(
    private val store: WatchHistoryDataStore,
) {
    suspend fun invoke(preferences: MutablePreferences) {
        preferences[store.KEY] = "[]"
    }
}
