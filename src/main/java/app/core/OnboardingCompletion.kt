/*
 * Saves the language, profile name and TV mode, marks onboarding complete, then calls onComplete
 * after every write returns.
 */
package app.core

import norrarix.ott.presentation.onboarding.OnboardingViewModel

suspend fun OnboardingViewModel.completeOnboarding(language: String, profile: ItemSelectionValue, tvMode: Boolean, onComplete: () -> Unit) {
    prefs.setProfile(profile.name)
    prefs.setTvMode(tvMode)
    prefs.setOnboardingCompleted(true)
    // The language goes last: a new one restarts the activity, which must find the rest stored.
    prefs.setLanguage(language)
    onComplete()
}
