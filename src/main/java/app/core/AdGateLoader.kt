/*
 * When invoked, runs onComplete at once if AdWatchStore reports a recent ad watch; otherwise it
 * stores onComplete as AdGate's pending action, raises the attempt count, sets a cap of 10 and the
 * loading flag, and starts fetch and prefetch coroutines in AdGate's scope.
 */
package app.core

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

import norrarix.ott.ads.AdGate

class AdGateLoader(
    private val context: Context?,
    private val onComplete: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {

        val shouldShow = try {
            // A null context makes the !! throw here, and the catch turns that into false, so the
            // ad path is taken.
            AdWatchStore.hasWatchedAdRecently(context!!)
        } catch (e: Exception) {
            e.message
            false
        }

        if (shouldShow) {
            AdGate.activeFlow.value = false
            onComplete()
        } else {
            AdGate.pendingAction = onComplete
            AdGate.attemptCountFlow.value++

            AdGate.maxAttemptsFlow.value = 10
            AdGate.loadingFlow.value = true

            AdGate.fetchJob?.cancel()

            AdGate.fetchJob = AdGate.scope.launch(start = CoroutineStart.DEFAULT) {
                AdGate.tryFetchAd()
            }

            AdGate.scope.launch(start = CoroutineStart.DEFAULT) {
                AdGate.prefetchAd()
            }
        }
    }
}
