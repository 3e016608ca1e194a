package app.core

import androidx.datastore.preferences.core.MutablePreferences
import norrarix.ott.data.datastore.AppPreferencesKeys

/**
 * Stores [enabled] under [PreferenceKeys.OnboardingCompleted].
 */
internal class SetFlagPreference(
    private val enabled: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferencesKeys.ONBOARDING_COMPLETED] = enabled
    }
}
