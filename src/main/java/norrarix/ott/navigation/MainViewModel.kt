/*
 * Passes appProfile from UserPreferencesDataStore through to its consumers unchanged, and keeps no
 * state of its own.
 */
package norrarix.ott.navigation

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import norrarix.ott.data.datastore.UserPreferencesDataStore
import javax.inject.Inject

@HiltViewModel
class MainViewModel @Inject constructor(
    private val prefs: UserPreferencesDataStore
) : ViewModel() {
    val appProfile = prefs.appProfile
}
