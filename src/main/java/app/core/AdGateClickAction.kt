package app.core

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.launch
import norrarix.ott.ads.AdGate

/**
 * The ad gate's continue button: once the countdown has run out it records the ad as watched
 * (starting the cooldown), closes the gate and runs the play that was waiting for it.
 */
class AdGateClickAction(
    private val context: Context,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            else -> {
                if (AdGate.maxAttempts.value > 0) return
                val appContext = context.applicationContext
                AdGate.scope.launch {
                    appContext.settingsDataStore.edit { it[AdWatchStore.LAST_AD_WATCHED_KEY] = System.currentTimeMillis() }
                }
                AdGate.fetchJob?.cancel()
                AdGate.loadingFlow.value = false
                AdGate.activeFlow.value = false
                val pending = AdGate.pendingAction
                AdGate.pendingAction = null
                pending?.invoke()
            }
        }
    }
}
