/*
 * Waits through Delay.run with both jobs, then publishes the view model's resolved destination,
 * falling back to "home" when resolution throws.
 */
package app.core

import java.util.concurrent.CancellationException

import norrarix.ott.presentation.splash.SplashViewModel
import kotlinx.coroutines.Job

class SplashDestinationResolver(
    private val viewModel: SplashViewModel,
    private val primaryFlow: Job,
    private val fallbackFlow: Job,
) {
    suspend fun resolve() {
        Delay.run(8000L, SplashDelayBlock(primaryFlow, fallbackFlow))
        viewModel._destination.value = try {
            viewModel.resolveDestination()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops, rather than being caught by
            // the generic fallback.
            throw e
        } catch (_: Exception) {
            "home"
        }
    }
}
