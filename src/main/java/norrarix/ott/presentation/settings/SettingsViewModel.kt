/*
 * Exposes each user preference from the preferences data store as a state flow with a fallback
 * value, and writes changes back through matching setters. Each setter launches its write on the
 * view model scope and returns the Job. A new value reaches the screen only when the data store
 * flow emits it, not when the setter is called.
 */
package norrarix.ott.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.WatchHistoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import norrarix.ott.data.datastore.UserPreferencesDataStore

@HiltViewModel
class SettingsViewModel @Inject constructor(
    internal val prefs: UserPreferencesDataStore,
    private val historyRepository: WatchHistoryRepository
) : ViewModel() {

    /**
     * Collectors see "system" until the store first emits. Sharing stops 5000 ms after the last
     * collector leaves, as with every flow here.
     */
    val themeMode = prefs.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "system")

    val language = prefs.language
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "en")

    /**
     * Falls back to "ar", unlike the "en" fallback for the app language.
     */
    val subtitleLanguage = prefs.subtitleLanguage
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "ar")

    val imageQuality = prefs.imageQuality
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "w500")

    /**
     * Both Boolean settings start as true before the first read.
     */
    val autoPlay = prefs.autoPlay
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val notificationsEnabled = prefs.notificationsEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * The write can finish after this returns, and it is cancelled if the view model is cleared
     * first.
     */
    fun setThemeMode(mode: String) =
        viewModelScope.launch { prefs.setThemeMode(mode) }

    fun setLanguage(lang: String) =
        viewModelScope.launch { prefs.setLanguage(lang) }

    fun setSubtitleLanguage(code: String) =
        viewModelScope.launch { prefs.setSubtitleLanguage(code) }

    fun setImageQuality(quality: String) =
        viewModelScope.launch { prefs.setImageQuality(quality) }

    fun setAutoPlay(enabled: Boolean) =
        viewModelScope.launch { prefs.setAutoPlay(enabled) }

    fun setNotifications(enabled: Boolean) =
        viewModelScope.launch { prefs.setNotificationsEnabled(enabled) }

    /**
     * Goes through the watch history repository rather than the preferences store. This is the
     * only member that uses historyRepository.
     */
    fun clearHistory() =
        viewModelScope.launch { historyRepository.clearAll() }
}
