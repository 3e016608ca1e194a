/*
 * Decides whether an ad was watched within the last two hours by reading a stored millisecond
 * timestamp from the settings DataStore and comparing its age to a fixed cooldown.
 */
package app.core

import android.content.Context
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

object AdWatchStore {
    @JvmField val LAST_AD_WATCHED_KEY = longPreferencesKey("last_ad_watched_at")
    @JvmField val AD_COOLDOWN_MILLIS = TimeUnit.HOURS.toMillis(2L) // 2 hours

    /**
     * Returns true if the user watched an ad less than 2 hours ago.
     */
    suspend fun hasWatchedAdRecently(context: Context): Boolean {
        // A read error or a missing key yields 0L, so the elapsed time is very large and the
        // result is false.
        val lastWatchedAt = context.settingsDataStore.data
            .catch { emit(emptyPreferences()) }
            .map { prefs -> prefs[LAST_AD_WATCHED_KEY] ?: 0L }
            .first()

        val now = System.currentTimeMillis()
        return (now - lastWatchedAt) < AD_COOLDOWN_MILLIS
    }
}
