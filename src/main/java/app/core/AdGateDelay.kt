package app.core

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import norrarix.ott.ads.AdGate

/**
 * Setzt AdGate nach 1500 ms zurück, wenn der Zustand aktiv ist.
 */
internal suspend fun adGateDelay(adsEnabledState: MutableState<Boolean>) {
    if (adsEnabledState.value) {
        // delay is cancellable, so cancelling during the wait skips the reset.
        delay(1500)
        AdGate.reset()
    }
}
