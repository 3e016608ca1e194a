/*
 * Exposes the stored UI and subtitle languages as StateFlows, writes changes back to the
 * preferences store, and runs a full app reset. Each StateFlow collects while observed and keeps
 * its upstream alive 5 seconds after the last observer leaves.
 */
package norrarix.ott.presentation.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.util.AppResetManager

@HiltViewModel
class TvSettingsViewModel @Inject constructor(
    private val prefs: UserPreferencesDataStore,
    private val appResetManager: AppResetManager
) : ViewModel() {

    /**
     * Observers see these initial values until the store emits.
     */
    val language: StateFlow<String> = prefs.language
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "en")

    val subtitleLanguage: StateFlow<String?> = prefs.subtitleLanguage
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "ar")

    /**
     * Returning the Job lets a caller join it and wait until the write finishes.
     */
    fun setSubtitleLanguage(code: String): Job {
        return viewModelScope.launch { prefs.setSubtitleLanguage(code) }
    }

    fun setLanguage(lang: String): Job {
        return viewModelScope.launch { prefs.setLanguage(lang) }
    }

    /**
     * onDone runs only after resetApp returns, and it is skipped if the reset throws.
     */
    fun resetApp(onDone: () -> Unit) {
        viewModelScope.launch {
            appResetManager.resetApp()
            onDone()
        }
    }
}
