package app.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores [enabled] under [PreferenceKeys.OnboardingCompleted].
 */
internal class SetFlagPreference(
    private val enabled: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.OnboardingCompleted] = enabled
    }
}
