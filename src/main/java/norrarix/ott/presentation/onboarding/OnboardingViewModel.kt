package norrarix.ott.presentation.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ItemSelectionValue
import app.core.completeOnboarding
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import norrarix.ott.data.datastore.UserPreferencesDataStore

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    internal val prefs: UserPreferencesDataStore
) : ViewModel() {

    /** Saves the onboarding choices, then calls onComplete on the main thread. */
    fun complete(language: String, profile: ItemSelectionValue, tvMode: Boolean, onComplete: () -> Unit) {
        viewModelScope.launch { completeOnboarding(language, profile, tvMode, onComplete) }
    }

    /** The D-pad path chooses only the language: all content, in TV mode. */
    suspend fun completeOnboarding(language: String) {
        completeOnboarding(language, ItemSelectionValue.ALL, true) {}
    }
}
