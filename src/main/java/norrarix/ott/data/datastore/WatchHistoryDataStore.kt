/*
 * Keeps a recently watched list as one JSON array string under a single preferences key, decoded
 * and encoded with Gson on each read and write. Each change runs inside a DataStore edit that
 * parses the current list, modifies it and writes it back, so changes do not interleave. Entries
 * match on mediaId plus mediaType, with season and episode also compared only when engine ids are
 * updated. Newest entries sit at the front, and most writes trim the list to MAX.
 */
package norrarix.ott.data.datastore

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.core.SaveWatchHistoryItem
import app.core.watchHistoryDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import norrarix.ott.domain.model.WatchHistoryItem

private val Context.historyDataStore get() = watchHistoryDataStore

class WatchHistoryDataStore(@ApplicationContext private val context: Context) {

    internal val gson = Gson()
    internal val KEY = stringPreferencesKey("items")
    internal val MAX = 20

    /**
     * Malformed JSON or a JSON null yields an empty list, so a corrupt value reads as empty and
     * the next write replaces it; callers pass "[]" for a missing key.
     */
    internal fun parseJson(json: String): List<WatchHistoryItem> =
        runCatching {
            val type = object : TypeToken<List<WatchHistoryItem>>() {}.type
            gson.fromJson<List<WatchHistoryItem>>(json, type) ?: emptyList()
        }.getOrDefault(emptyList())

    val history: Flow<List<WatchHistoryItem>> =
        context.historyDataStore.data.catch { emit(emptyPreferences()) }.map { prefs ->
            parseJson(prefs[KEY] ?: "[]")
        }

    suspend fun addOrUpdate(item: WatchHistoryItem) {
        context.historyDataStore.edit { prefs ->
            val current = parseJson(prefs[KEY] ?: "[]")
            // Drops every entry for the same title, whatever its season or episode, and puts the
            // new item first. Example: with 20 stored entries and a new title the list reaches 21
            // and take(MAX) drops the oldest; with a title already stored it stays at 20.
            val deduped = current.filter { !(it.mediaId == item.mediaId && it.mediaType == item.mediaType) }
            val updated = listOf(item) + deduped
            prefs[KEY] = gson.toJson(updated.take(MAX))
        }
    }

    /**
     * Records that playback started: the entry moves to the front, keeping its saved position when
     * the same episode (or the movie) starts again.
     */
    suspend fun recordStart(
        mediaId: Int, mediaType: String, title: String, posterPath: String?, backdropPath: String?,
        year: String?, season: Int?, episode: Int?, mboxId: String?, variantSubjectId: String?,
    ) {
        val item = WatchHistoryItem(
            mediaId = mediaId, mediaType = mediaType, title = title,
            backdropPath = backdropPath, posterPath = posterPath, year = year,
            season = season, episode = episode, mboxId = mboxId, variantSubjectId = variantSubjectId,
        )
        // SaveWatchHistoryItem receives this store and returns the change applied to the mutable
        // preferences.
        context.historyDataStore.edit { SaveWatchHistoryItem(this, item)(it) }
    }

    /** Save playback position of an existing history entry for Continue Watching. */
    suspend fun updateProgress(mediaId: Int, mediaType: String, progressMs: Long, durationMs: Long) {
        // Zero or negative values are ignored with no write. A match gets its position and
        // lastWatchedAt updated in place without moving to the front; with no match nothing is
        // written, so the title must already have been added.
        if (progressMs <= 0 || durationMs <= 0) return
        context.historyDataStore.edit { prefs ->
            val current = parseJson(prefs[KEY] ?: "[]").toMutableList()
            val idx = current.indexOfFirst { it.mediaId == mediaId && it.mediaType == mediaType }
            if (idx >= 0) {
                current[idx] = current[idx].copy(
                    progressMs = progressMs,
                    durationMs = durationMs,
                    lastWatchedAt = System.currentTimeMillis()
                )
                prefs[KEY] = gson.toJson(current.take(MAX))
            }
        }
    }

    /** Stores new engine ids on the matching entry (same season and episode); no match, no write. */
    suspend fun updateEngineIds(
        mediaId: Int, mediaType: String, season: Int?, episode: Int?, mboxId: String?, variantSubjectId: String?,
    ) {
        context.historyDataStore.edit { prefs ->
            val current = parseJson(prefs[KEY] ?: "[]").toMutableList()
            val idx = current.indexOfFirst {
                // Season and episode compare by equality, so null matches null, which is how a
                // movie entry matches.
                it.mediaId == mediaId && it.mediaType == mediaType && it.season == season && it.episode == episode
            }
            if (idx >= 0) {
                current[idx] = current[idx].copy(mboxId = mboxId, variantSubjectId = variantSubjectId)
                prefs[KEY] = gson.toJson(current)
            }
        }
    }

    suspend fun removeItem(mediaId: Int, mediaType: String) {
        context.historyDataStore.edit { prefs ->
            val current = parseJson(prefs[KEY] ?: "[]")
            // Writes back even when nothing matched, which also replaces an unreadable stored
            // value with an empty array.
            prefs[KEY] = gson.toJson(current.filter { !(it.mediaId == mediaId && it.mediaType == mediaType) })
        }
    }

    suspend fun clearAll() {
        // Removes only the list key; any other keys in the same store are kept.
        context.historyDataStore.edit { it.remove(KEY) }
    }
}
