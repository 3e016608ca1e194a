package norrarix.ott.presentation.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.data.remote.update.UpdateManager

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val prefs: UserPreferencesDataStore
) : ViewModel() {

    private companion object {
        const val BOOT_WAIT_MS = 8_000L
        const val TAG = "SplashViewModel"
    }

    internal val _destination = MutableStateFlow<String?>(null)
    val destination: StateFlow<String?> = _destination

    init {
        // The startup and profile steps run concurrently. Each is wrapped in bootStep so that a
        // failure in one does not stop the other.
        val startupJob = viewModelScope.launch { bootStep("startup.initialize") { StartupSequencer.initialize() } }
        val profileJob = viewModelScope.launch { bootStep("resolveAppProfile") { CatalogProfileManager.resolveAppProfile() } }

        viewModelScope.launch {
            // Proceed only after the startup task becomes terminal (completed or cancelled): it holds
            // the update check the gate below reads. The profile step is awaited at most
            // BOOT_WAIT_MS.
            startupJob.join()
            withTimeoutOrNull(BOOT_WAIT_MS) { profileJob.join() }
            // destination stays null until the startup step has ended. Observers treat null as not
            // yet resolved.
            _destination.value = resolveDestination()
        }
    }

    suspend fun bootStep(name: String, block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops. Every other Exception is
            // swallowed.
            throw e
        } catch (e: Exception) {
            // A failed step must not block destination resolution.
        }
    }

    suspend fun resolveDestination(): String {
        // The update gate is checked first, so it outranks onboarding and the profile route.
        if (!UpdateManager.isGateOpen()) return "update"
        if (!prefs.onboardingCompleted.first()) return "onboarding"
        // The profile match is case-insensitive; the live-TV profile (and the older "SPORT") route to live_tv.
        return if (prefs.appProfile.first().uppercase() in setOf("SPORT", "LIVE_TV")) "live_tv" else "home"
    }
}
