/*
 * Edit block for a preferences DataStore that stores the given flag under the AUTO_PLAY key.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences
import norrarix.ott.data.datastore.AppPreferencesKeys

class PreferenceSetter(
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(mutablePrefs: MutablePreferences) {
        mutablePrefs[AppPreferencesKeys.AUTO_PLAY] = enabled
    }
}
