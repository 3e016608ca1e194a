/*
 * A suspend action that removes every key from the given mutable DataStore preferences.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences

class ClearPreferencesAction : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.clear()
    }
}
