/*
 * Holds the language, onboarding and TV-mode settings read at startup.
 */
package app.core

data class InitialPrefs(
    val lang: String,
    val onboardingDone: Boolean,
    val tvMode: Boolean
)
