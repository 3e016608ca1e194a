/*
 * Preference edit that stores the given string under PreferenceKeys.language.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences
import norrarix.ott.data.datastore.AppPreferencesKeys

class SetSubtitleLanguageAction(private val value: String) {

    suspend fun run(preferences: MutablePreferences) {
        preferences[AppPreferencesKeys.LANGUAGE] = value
    }
}
