/*
 * Preference edit transform that stores the given flag under the TV-mode key.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences
import norrarix.ott.data.datastore.AppPreferencesKeys

class SetBooleanPreference(
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[AppPreferencesKeys.IS_TV_MODE] = enabled
    }
}
