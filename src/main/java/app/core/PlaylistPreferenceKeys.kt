package app.core

import androidx.datastore.preferences.core.stringPreferencesKey

/** Keys of the user's playlists store: the playlists as JSON and the id of the active one. */
object PlaylistPreferenceKeys {
    val PLAYLISTS = stringPreferencesKey("playlists")
    val ACTIVE_ID = stringPreferencesKey("active_id")
}
