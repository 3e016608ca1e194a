package norrarix.ott.presentation.splash

import androidx.datastore.preferences.core.edit
import app.core.AppContextHolder
import norrarix.ott.data.datastore.AppPreferencesKeys
import norrarix.ott.data.datastore.AppProfileKeys
import norrarix.ott.data.datastore.navDataStore

/**
 * Settles the app profile before the splash routes on it: a profile already chosen (at onboarding
 * or in the profile screen) is kept, and a missing one is stored as the default profile.
 */
object CatalogProfileManager {
    suspend fun resolveAppProfile() {
        val context = AppContextHolder.appContext ?: return
        context.navDataStore.edit { prefs ->
            if (prefs[AppPreferencesKeys.APP_PROFILE].isNullOrBlank()) {
                prefs[AppPreferencesKeys.APP_PROFILE] = AppProfileKeys.ULTRA_PREMIUM
            }
        }
    }
}
