/*
 * Calls ProviderRefresh.refresh on the IO dispatcher, then waits 15 seconds, and repeats until the
 * scope is cancelled; a null context throws on the first pass.
 */
package app.core

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class AdRefreshLoop(private val context: Context?) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            val current = context!!
            withContext(Dispatchers.IO) {
                ProviderRefresh.refresh(current)
            }
            delay(15000L)
        }
    }
}
