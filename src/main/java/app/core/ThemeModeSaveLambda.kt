/*
 * Suspending helper that passes the chosen theme mode string to the settings view model's prefs.
 */
package app.core

import norrarix.ott.presentation.settings.SettingsViewModel

suspend fun SettingsViewModel.ThemeModeSaveLambda(mode: String) {
    prefs.setThemeMode(mode)
}
