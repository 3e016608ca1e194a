/*
 * Collects live TV state through the view model only while the owner is resumed.
 */
package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import norrarix.ott.presentation.livetv.LiveTvViewModel

class LiveTvStateCollector(
        private val lifecycleOwner: LifecycleOwner,
        private val viewModel: LiveTvViewModel,
) {
    suspend fun collect() {
        // Each resume starts a fresh LiveTvCollector, and leaving RESUMED cancels it.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            LiveTvCollector(viewModel).collect()
        }
    }
}
