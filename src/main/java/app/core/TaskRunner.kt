package app.core

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs one named startup task. A failing task is logged under its name and does not stop the
 * tasks after it; cancellation still propagates.
 */
object TaskRunner {
    private const val TAG = "TaskRunner"

    suspend fun runSuspend(name: String, block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "$name failed", e)
        }
    }
}
