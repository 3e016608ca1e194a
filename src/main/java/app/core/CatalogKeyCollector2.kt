/*
 * Receives each catalog key (the active user playlist's id, or "app") for InitialPackageObserver.
 */
package app.core

import kotlinx.coroutines.flow.FlowCollector
import norrarix.ott.presentation.livetv.LiveTvViewModel

/**
 * When the key differs from the last one seen (a playlist made active, or the active one
 * deleted), the live TV state and its shared caches are dropped and the new catalog loads.
 * [kind] is the caller's code; 0 is the live TV screen.
 */
class CatalogKeyCollector2(private val viewModel: LiveTvViewModel, private val kind: Int) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val previous = lastKey
        lastKey = value
        if (previous == null || previous == value) return
        viewModel.resetCatalogState()
        viewModel.clearStaticCaches()
        viewModel.loadData()
    }

    companion object {
        /** Shared like the view model's static caches, which were filled under this key. */
        @Volatile private var lastKey: String? = null
    }
}
