package app.core

import androidx.datastore.preferences.core.MutablePreferences
import norrarix.ott.data.catalog.user.UserPlaylistStore

// RemovePlaylistPreference: removes the playlist from the preference store,
// and clears the selected-playlist key if it pointed at the removed playlist.
class RemovePlaylistPreference(
    val store: UserPlaylistStore,
    val playlistId: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Filters out the playlist matching [playlistId] from the decoded
        // preference value and writes the list back re-encoded via store.gson.
        preferences[PlaylistPreferenceKeys.PLAYLISTS] = store.gson.toJson(
            store.decode(preferences[PlaylistPreferenceKeys.PLAYLISTS]).filter {
                // Every entry with that id is dropped, duplicates included. An unknown id writes
                // the list back without removing anything.
                it.id != playlistId
            }
        )
        // Only a selection pointing at the removed playlist is cleared. Any other selection stays.
        if (preferences[PlaylistPreferenceKeys.ACTIVE_ID] == playlistId) {
            preferences.remove(PlaylistPreferenceKeys.ACTIVE_ID)
        }
    }
}
