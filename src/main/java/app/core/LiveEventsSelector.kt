/*
 * Moves the view model off the live-events package when not enabled. It selects the first package,
 * or selects the current package again if the package list is empty.
 */
package app.core

import androidx.compose.runtime.State
import norrarix.ott.presentation.livetv.LiveTvViewModel

internal class LiveEventsSelector(
    private val enabled: Boolean,
    private val viewModel: LiveTvViewModel,
    private val selectedPackage: State<app.core.IptvPackage?>,
    private val packages: State<List<app.core.IptvPackage>>
) {
    fun select() {
        if (enabled) return
        if (selectedPackage.value?.id == "footfy_live_events") {
            packages.value.firstOrNull()?.let(viewModel::selectPackage)
                ?: viewModel.selectPackage(selectedPackage.value!!)
        }
    }
}
