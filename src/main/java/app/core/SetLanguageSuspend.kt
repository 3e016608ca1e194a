/*
 * Stores the given language through setLanguage on the view model's prefs; the scope argument is
 * not read.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.settings.SettingsViewModel

internal class SetLanguageSuspend(val viewModel: SettingsViewModel, val language: String) {
    suspend fun invoke(scope: CoroutineScope) {
        viewModel.prefs.setLanguage(language)
    }
}
