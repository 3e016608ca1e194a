/*
 * Reads the saved language, onboarding flag and TV-mode flag from user preferences. It applies the
 * language to TmdbLanguage and the activity locale, then publishes all three together as
 * InitialPrefs in localeState.
 */
package app.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.first
import norrarix.ott.MainActivity
import norrarix.ott.data.remote.api.TmdbLanguage

class StartupLocaleTask(
    private val activity: MainActivity,
    private val localeState: MutableState<InitialPrefs?>,
) {
    suspend fun run() {
        val lang = activity.userPreferencesDataStore.language.first()
        TmdbLanguage.setFromCode(lang)
        activity.applyActivityLocale(lang)
        val onboarded = activity.userPreferencesDataStore.onboardingCompleted.first()
        val isTvMode  = activity.userPreferencesDataStore.isTvMode.first()
        // Assigned only after the locale has been applied, so a non-null value means this setup
        // has finished.
        localeState.value = InitialPrefs(lang, onboarded, isTvMode)
    }
}
