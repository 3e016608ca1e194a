/*
 * Persists user playlists as one JSON array in a preferences DataStore, next to the id of the
 * active playlist. Every read goes through decode, which turns absent or unparsable data into an
 * empty list. Each edit decodes, changes and re-encodes the whole array inside one DataStore
 * transaction.
 */
package norrarix.ott.data.catalog.user

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.core.PlaylistPreferenceKeys
import app.core.userPlaylistStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class UserPlaylistStore(
    @ApplicationContext private val context: Context,
) {
    val gson: Gson = Gson()

    /**
     * Runtime type for List<UserPlaylist>, needed because Gson cannot recover the element type
     * from a plain class literal.
     */
    private val listType: Type =
        TypeToken.getParameterized(List::class.java, UserPlaylist::class.java).type

    val playlists: Flow<List<UserPlaylist>> = context.userPlaylistStore.data
        .map { prefs -> decode(prefs[PlaylistPreferenceKeys.PLAYLISTS]) }

    /**
     * A stored blank id is reported as no active playlist.
     */
    val activeId: Flow<String?> = context.userPlaylistStore.data
        .map { prefs -> prefs[PlaylistPreferenceKeys.ACTIVE_ID]?.takeIf { it.isNotBlank() } }

    suspend fun active(): UserPlaylist? {
        // One snapshot supplies both the active id and the list, so they always come from the same
        // stored state.
        val prefs = context.userPlaylistStore.data.first()
        val id = prefs[PlaylistPreferenceKeys.ACTIVE_ID]?.takeIf { it.isNotBlank() } ?: return null
        val list = decode(prefs[PlaylistPreferenceKeys.PLAYLISTS])
        return list.find { it.id == id }
    }

    suspend fun get(id: String): UserPlaylist? = playlists.first().find { it.id == id }

    suspend fun save(playlist: UserPlaylist) {
        context.userPlaylistStore.edit { prefs ->
            val list = decode(prefs[PlaylistPreferenceKeys.PLAYLISTS]).toMutableList()
            val idx = list.indexOfFirst { it.id == playlist.id }
            // Upsert by id: an existing entry is replaced in place and keeps its position;
            // otherwise the playlist is appended.
            if (idx >= 0) list[idx] = playlist else list.add(playlist)
            prefs[PlaylistPreferenceKeys.PLAYLISTS] = gson.toJson(list, listType)
        }
    }

    suspend fun delete(id: String) {
        context.userPlaylistStore.edit { prefs ->
            val list = decode(prefs[PlaylistPreferenceKeys.PLAYLISTS]).filter { it.id != id }
            prefs[PlaylistPreferenceKeys.PLAYLISTS] = gson.toJson(list, listType)
            // Deleting the active playlist also clears the selection, so the active id never
            // points at a removed entry.
            if (prefs[PlaylistPreferenceKeys.ACTIVE_ID] == id) {
                prefs.remove(PlaylistPreferenceKeys.ACTIVE_ID)
            }
        }
    }

    suspend fun setActive(id: String?) {
        context.userPlaylistStore.edit { prefs ->
            if (id.isNullOrBlank()) prefs.remove(PlaylistPreferenceKeys.ACTIVE_ID)
            else prefs[PlaylistPreferenceKeys.ACTIVE_ID] = id
        }
    }

    /** Wipe all user playlists + the active selection + the cached catalogs. */
    suspend fun clearAll() {
        context.userPlaylistStore.edit { it.clear() }
        // Errors while deleting files are swallowed, and by then the preferences are already
        // cleared.
        runCatching {
            File(context.filesDir, "user_playlists").deleteRecursively()
        }
    }

    fun decode(raw: String?): List<UserPlaylist> {
        if (raw.isNullOrEmpty()) return emptyList()
        // Malformed JSON, or JSON that parses to null, gives an empty list.
        return runCatching<List<UserPlaylist>?> { gson.fromJson(raw, listType) }.getOrNull() ?: emptyList()
    }
}
