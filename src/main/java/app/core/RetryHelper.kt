package app.core

import android.os.Handler
import android.os.Looper

/**
 * Retries a failed stream on the main thread with a growing delay (1 s, 2 s, 4 s...); after
 * [MAX_ATTEMPTS] failures in a row it gives up through [giveUp]. A stream that plays again
 * resets the count.
 */
class RetryHelper(
    private val retry: () -> Unit,
    private val giveUp: () -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())
    private val task = Runnable { retry() }
    private var failures = 0

    fun onFailure() {
        handler.removeCallbacks(task)
        failures++
        if (failures > MAX_ATTEMPTS) {
            failures = 0
            giveUp()
            return
        }
        handler.postDelayed(task, 1_000L shl (failures - 1))
    }

    fun onSuccess() {
        failures = 0
    }

    /** Drops a pending retry; the failure count stays, so a retry that fails again counts on. */
    fun cancel() {
        handler.removeCallbacks(task)
    }

    private companion object {
        const val MAX_ATTEMPTS = 3
    }
}
