/*
 * Records the current time as the last ad-watch timestamp in preferences.
 */
package app.core

import androidx.datastore.preferences.core.edit

suspend fun TimestampWriter.markWatched() {
    dataStore.edit { settings ->
        settings[KEY_LAST_AD_WATCHED] = System.currentTimeMillis()
    }
}
