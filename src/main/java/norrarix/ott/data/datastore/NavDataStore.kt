package norrarix.ott.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The DataStore file holding the user's app settings ([AppPreferencesKeys]). */
val Context.navDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")
