package app.core

import androidx.datastore.preferences.core.MutablePreferences
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.data.catalog.user.UserPlaylistStore

/** Stores one playlist in the saved list: drops any entry with the same id, adds the playlist and re-sorts. */
class RemovePlaylistCoroutine(
    private val store: UserPlaylistStore,
    private val playlist: UserPlaylist
) {
    suspend operator fun MutablePreferences.invoke() {
            val current = store.decode(this[PlaylistPreferenceKeys.PLAYLISTS])
            // Any old copy with the same id is removed before appending, so it is replaced and
            // never duplicated. Active playlists sort first, then newest createdAt.
            this[PlaylistPreferenceKeys.PLAYLISTS] =
                store.gson.toJson(
                    (current.filter { it.id != playlist.id } + playlist)
                        .sortedWith(compareByDescending<UserPlaylist> { it.isActive }.thenByDescending { it.createdAt })
                )
        }
}
