/*
 * Run as a coroutine, it collects the view model's catalog key flow and hands each emission to
 * CatalogKeyCollector2.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.livetv.LiveTvViewModel

class InitialPackageObserver(val viewModel: LiveTvViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.catalogRepository.catalogKey.collect(CatalogKeyCollector2(viewModel, 0))
    }
}
