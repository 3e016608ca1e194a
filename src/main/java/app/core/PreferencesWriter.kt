/*
 * Copies seven values of a BackendConfig into MutablePreferences under the matching
 * BackendPreferenceKeys, replacing whatever those keys held.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences

internal class PreferencesWriter(private val settings: BackendConfig) {
    fun write(prefs: MutablePreferences) {
        prefs[BackendPreferenceKeys.baseUrl] = settings.baseUrl
        prefs[BackendPreferenceKeys.username] = settings.username
        prefs[BackendPreferenceKeys.password] = settings.password
        prefs[BackendPreferenceKeys.token] = settings.token
        prefs[BackendPreferenceKeys.deviceId] = settings.deviceId
        // Both timestamps are copied as given, with no check of their order.
        prefs[BackendPreferenceKeys.createdAt] = settings.createdAt
        prefs[BackendPreferenceKeys.expiresAt] = settings.expiresAt
    }
}
