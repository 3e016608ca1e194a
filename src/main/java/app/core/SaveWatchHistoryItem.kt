/*
 * Preferences edit that upserts one watch-history entry. It parses the stored JSON list, removes
 * any entry with the same mediaId and mediaType, puts the new item first and keeps at most
 * store.MAX entries.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences
import norrarix.ott.data.datastore.WatchHistoryDataStore
import norrarix.ott.domain.model.WatchHistoryItem

internal class SaveWatchHistoryItem(private val store: norrarix.ott.data.datastore.WatchHistoryDataStore, private val item: WatchHistoryItem) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        // When the key is missing, the value is treated as an empty JSON list.
        val current = store.parseJson(prefs[store.KEY] ?: "[]")
        val item  = item
        val existr = current.firstOrNull { it.mediaId == item.mediaId && it.mediaType == item.mediaType }
        val rest = current.filter { it.mediaId != item.mediaId || it.mediaType != item.mediaType }
        // Saved progress and duration are kept for the same season and episode. For example, an
        // S1E2 entry stored at 90000 ms stays at 90000 ms even when the new S1E2 item carries 0.
        val newItem = if (existr != null && existr.season == item.season && existr.episode == item.episode && existr.progressMs > 0)
            item.copy(progressMs = existr.progressMs, durationMs = existr.durationMs)
        else
            item
        prefs[store.KEY] = store.gson.toJson((listOf(newItem) + rest).take(store.MAX))
    }
}
