/*
 * Exposes the profile screen's settings and counts as StateFlows, and forwards profile changes and
 * full app resets to their stores. Each flow is shared through stateIn with WhileSubscribed(5000).
 * Its upstream therefore stays collected for five seconds after the last subscriber leaves and
 * restarts on the next one. Until the first emission it shows its initial value.
 */
package norrarix.ott.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.data.local.dao.DownloadDao

import norrarix.ott.data.local.dao.FavoriteDao
import norrarix.ott.util.AppResetManager

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val prefs: UserPreferencesDataStore,
    favoriteRepository: FavoriteDao,
    downloadDao: DownloadDao,
    private val appResetManager: AppResetManager,
) : ViewModel() {

    /**
     * The defaults "en", "system", 0 and "ALL" in these flows are what the screen sees only until
     * the underlying source emits.
     */
    val language: StateFlow<String> = prefs.language
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "en")

    val themeMode: StateFlow<String> = prefs.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "system")

    /**
     * The DAO is used only to build this flow and is not kept as a field.
     */
    val favoriteCount: StateFlow<Int> = favoriteRepository.getFavoriteCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val downloadCount: StateFlow<Int> = downloadDao.getDownloadCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val appProfile: StateFlow<String> = prefs.appProfile
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "ALL")

    /**
     * The write runs on viewModelScope, so it is cancelled if the ViewModel is cleared before it
     * completes, unlike resetApp below.
     */
    fun changeProfile(profile: String) { viewModelScope.launch { prefs.setProfile(profile) } }
    /**
     * Removes settings, favorites and watch history, as the reset dialog says. The screen leaves
     * for onboarding at once, clearing this ViewModel, so the reset runs to its end regardless.
     */
    fun resetApp() { viewModelScope.launch { withContext(NonCancellable) { appResetManager.resetApp() } } }
}
