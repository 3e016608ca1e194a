package app.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore as dataStoreFile

/** The DataStore file holding the catalogue backend config ([BackendPreferenceKeys]). */
val Context.preferencesDataStore: DataStore<Preferences> by dataStoreFile(name = "backend_config")
