/*
 * Runs as an endless coroutine that asks a native check whether AdGuard is active and records a
 * positive answer in a Compose state flag.
 */
package app.core

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import norrarix.ott.security.NativeDialogGuard

class AdGuardPoller(
    val context: Context,
    val adGuardState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    // Polls the native check every 10 seconds; once it reports active the flag stays set.
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            val active = try {
                NativeDialogGuard.nativeIsAdGuardActive(context)
            } catch (_: Throwable) {
                // Any error from the native call counts as not active, so the loop keeps polling.
                false
            }
            if (active) {
                adGuardState.value = true
            }
            // Cancelling the coroutine ends the loop, because delay stops with a cancellation
            // exception.
            delay(10000L)
        }
    }
}
