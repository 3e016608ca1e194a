/*
 * Adds a Context extension that exposes a single Preferences DataStore, stored under the name
 * watch_history.
 */
package app.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.watchHistoryDataStore: DataStore<Preferences> by preferencesDataStore(name = "watch_history")
