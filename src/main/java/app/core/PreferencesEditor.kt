/*
 * Suspend edit block that stores the credentials' username and password into the given mutable
 * preferences.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences

class PreferencesEditor(
    private val settings: XtreamCredentials
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.USERNAME] = settings.username
        preferences[PreferenceKeys.PASSWORD] = settings.password
    }
}
