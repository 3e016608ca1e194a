/*
 * Waits through Delay.run with both jobs, then publishes the view model's resolved destination,
 * falling back to "home" when resolution throws.
 */
package app.core

import java.util.concurrent.CancellationException

import norrarix.ott.presentation.splash.SplashViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull

class SplashDestinationResolver(
    private val viewModel: SplashViewModel,
    private val primaryFlow: Job,
    private val fallbackFlow: Job,
) {
    suspend fun resolve() {
        withTimeoutOrNull(8000L) { primaryFlow.join(); fallbackFlow.join() }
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
