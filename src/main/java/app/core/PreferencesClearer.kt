/*
 * Empties a DataStore MutablePreferences passed to it, for use as an edit block.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences

internal class PreferencesClearer : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) = preferences.clear()
}
