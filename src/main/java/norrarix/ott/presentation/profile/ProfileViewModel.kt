package norrarix.ott.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.data.local.dao.DownloadDao

import norrarix.ott.data.local.dao.FavoriteDao

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val prefs: UserPreferencesDataStore,
    favoriteRepository: FavoriteDao,
    downloadDao: DownloadDao,
) : ViewModel() {

    /**
     * Each flow stays collected for 5000 ms after the last subscriber leaves, so a brief
     * configuration change does not restart the upstream. The initial value shows until the first
     * emission.
     */
    val language: StateFlow<String> = prefs.language
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "en")

    val themeMode: StateFlow<String> = prefs.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "system")

    val favoriteCount: StateFlow<Int> = favoriteRepository.getFavoriteCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val downloadCount: StateFlow<Int> = downloadDao.getDownloadCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val appProfile: StateFlow<String> = prefs.appProfile
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "ALL")

    /**
     * This is fire-and-forget: no result or failure is reported back to the caller.
     */
    fun changeProfile(profile: String) { viewModelScope.launch { prefs.setProfile(profile) } }
    fun resetApp() { viewModelScope.launch { prefs.clearAll() } }
}
