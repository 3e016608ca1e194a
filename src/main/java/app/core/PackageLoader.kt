/*
 * Reloads the package list in a coroutine, then loads channels for the selected package. A first
 * IO step reports whether to continue, and the steps after it go ahead only while generation still
 * equals the view model's catalogGeneration. That check stops a superseded reload from writing
 * state. The packages and the selection are stored in the view model, and the packages also go to
 * the companion cache. Loaded-channel tracking is then cleared, and the channels fetched on IO are
 * merged in.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import norrarix.ott.presentation.livetv.LiveTvViewModel

// Reloads the package list, then the channels of the selected package
internal class PackageLoader(
    private val viewModel: LiveTvViewModel,
    private val generation: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val selectedId = viewModel._selectedPackage.value?.id
        val cachedQuickly = withContext(Dispatchers.IO, PackageSelectionLoader(viewModel, selectedId))

        if (!cachedQuickly || generation != viewModel.catalogGeneration) {
            return Unit
        }

        val packagesList = viewModel.readCachedPackages()
        // Checked again so that nothing is written if a newer reload began during the read.
        if (generation != viewModel.catalogGeneration) {
            return Unit
        }

        viewModel._packages.value = packagesList
        LiveTvViewModel.cachedPackages = packagesList
        val currentSelected = viewModel._selectedPackage.value
        // If the selected id is missing from the new list, the first package is taken instead, and
        // an empty list gives null.
        val newSelected = if (currentSelected != null) {
            packagesList.firstOrNull { pack -> pack.id == currentSelected.id } ?: packagesList.firstOrNull()
        } else {
            packagesList.firstOrNull()
        }
        if (newSelected != currentSelected) {
            viewModel._selectedPackage.value = newSelected
        }
        val newSelectedId = newSelected?.id
        viewModel.allChannelsLoaded = false
        viewModel.loadedChannelPackageIds = emptySet()
        LiveTvViewModel.cachedLoadedChannelPackageIds = emptySet()

        // An empty package list leaves no selection, so no channels are fetched.
        if (newSelectedId == null) {
            return Unit
        }

        val loadedChannels = withContext(Dispatchers.IO, ChannelLoader(viewModel, newSelectedId))
        // A null result or a newer generation drops the fetched channels without merging them.
        if (loadedChannels != null && generation == viewModel.catalogGeneration) {
            viewModel.mergeChannels(newSelectedId, loadedChannels)
        }
        return Unit
    }
}
