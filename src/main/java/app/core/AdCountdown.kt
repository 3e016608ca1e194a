package app.core

import kotlinx.coroutines.delay
import norrarix.ott.ads.AdGate

private suspend fun run() {
        if (AdGate.maxAttemptsFlow.value <= 0) return
        delay(1000)
        while (true) {
            AdGate.maxAttemptsFlow.value = (AdGate.maxAttemptsFlow.value - 1).coerceAtLeast(0)
            if (AdGate.maxAttemptsFlow.value <= 0) return
            delay(1000)
        }
    }
