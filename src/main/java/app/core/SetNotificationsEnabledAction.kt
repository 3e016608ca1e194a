/*
 * A DataStore edit block that stores the given flag under the notificationsEnabled preference key.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences
import norrarix.ott.data.datastore.AppPreferencesKeys

class SetNotificationsEnabledAction(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferencesKeys.NOTIFICATIONS_ENABLED] = enabled
    }
}
