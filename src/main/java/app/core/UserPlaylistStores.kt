/*
 * Exposes a Preferences DataStore file named user_playlists on any Context through a property
 * delegate.
 */
package app.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.userPlaylistStore: DataStore<Preferences> by preferencesDataStore(name = "user_playlists")
