/*
 * Erases all locally stored app data: the Room database, the settings and watch-history
 * Preferences DataStores reached through Context extensions, and the favorites, user-preference
 * and playlist stores. resetApp suspends and runs these steps in a fixed order, database first.
 */
package norrarix.ott.util

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import norrarix.ott.data.catalog.user.UserPlaylistStore
import norrarix.ott.data.datastore.ChannelFavoritesStore
import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.data.local.database.AppDatabase
import app.core.settingsDataStore
import app.core.watchHistoryDataStore
import androidx.datastore.preferences.core.edit

@StabilityInferred(parameters = 0)
class AppResetManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userPreferencesDataStore: UserPreferencesDataStore,
    private val channelFavoritesStore: ChannelFavoritesStore,
    val appDatabase: AppDatabase,
    private val userPlaylistStore: UserPlaylistStore
) {
    suspend fun resetApp() {
        withContext(Dispatchers.IO) {
            // Room's clearAllTables blocks and may not run on the main thread, so it runs on the
            // IO dispatcher.
            appDatabase.clearAllTables()
        }
        // The later clears run only after the database wipe returns.
        context.settingsDataStore.edit { it.clear() }
        context.watchHistoryDataStore.edit { it.clear() }
        channelFavoritesStore.clearAll()
        userPreferencesDataStore.clearAll()
        userPlaylistStore.clearAll()
    }
}
