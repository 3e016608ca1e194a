/*
 * Keeps recent search queries as a JSON array string in the search_history DataStore, plus a flag
 * that records the one-time seed from watch history. Each write decodes the current list with
 * parse, changes it and writes it back inside one edit, so concurrent writes don't overwrite each
 * other. getHistory decodes the same key on every change.
 */
package norrarix.ott.data.datastore

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.searchHistoryDataStore by preferencesDataStore(name = "search_history")

/** Recent search queries, newest first, at most [MAX] of them. */
class SearchHistoryDataStore(@ApplicationContext private val context: Context) {

    private val gson = Gson()
    val KEY_HISTORY = stringPreferencesKey("queries")
    private val KEY_SEEDED = booleanPreferencesKey("seeded_from_watch_history")
    // The cap is applied only in addQuery and at seeding; removeQuery can only shrink the list.
    private val MAX = 20

    /** Unreadable or missing JSON gives an empty list. */
    fun parse(json: String?): List<String> =
        runCatching {
            val type = object : TypeToken<List<String>>() {}.type
            // A missing value is read as an empty array. A stored JSON null decodes to null, which
            // also gives an empty list.
            gson.fromJson<List<String>>(json ?: "[]", type) ?: emptyList()
        }.getOrDefault(emptyList())

    fun getHistory(): Flow<List<String>> =
        context.searchHistoryDataStore.data
            .catch { emit(emptyPreferences()) }
            .map { prefs -> parse(prefs[KEY_HISTORY]) }

    /** Moves [query] to the front; an equal older entry is dropped. */
    suspend fun addQuery(query: String) {
        context.searchHistoryDataStore.edit { prefs ->
            val current = parse(prefs[KEY_HISTORY]).filter { it != query }
            // For example, history [b, a] with query a filters to [b], then becomes [a, b]. With
            // 20 entries stored and a new query, the oldest entry is cut.
            prefs[KEY_HISTORY] = gson.toJson((listOf(query) + current).take(MAX))
        }
    }

    suspend fun removeQuery(query: String) {
        context.searchHistoryDataStore.edit { prefs ->
            prefs[KEY_HISTORY] = gson.toJson(parse(prefs[KEY_HISTORY]).filter { it != query })
        }
    }

    suspend fun clearHistory() {
        // Only the list is removed and the seeded flag stays, so seeding never refills a cleared
        // history.
        context.searchHistoryDataStore.edit { it.remove(KEY_HISTORY) }
    }

    /**
     * Once per install: fills an empty search history with the titles last watched, so the
     * search screen has suggestions from the start. Later runs change nothing.
     */
    suspend fun seedFromWatchHistory() {
        // A read error counts as not yet seeded.
        val prefs = context.searchHistoryDataStore.data.catch { emit(emptyPreferences()) }.first()
        if (prefs[KEY_SEEDED] == true) return
        val titles = runCatching { WatchHistoryDataStore(context).history.first() }
            .getOrDefault(emptyList())
            .map { it.title.substringBefore(" · ").trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .take(MAX)
        // Emptiness is checked again inside edit, so a query added in the meantime isn't
        // overwritten; the flag is set even when nothing was seeded.
        context.searchHistoryDataStore.edit { p ->
            if (parse(p[KEY_HISTORY]).isEmpty() && titles.isNotEmpty()) {
                p[KEY_HISTORY] = gson.toJson(titles)
            }
            p[KEY_SEEDED] = true
        }
    }
}
