package app.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** App-level settings kept apart from the user preferences (e.g. the last ad watch time); a reset clears it. */
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
