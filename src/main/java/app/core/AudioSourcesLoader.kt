/*
 * Loads audio sources from the catalog repository, maps each one to AudioSource and publishes the
 * list to the view model's state, its shared cache and the loaded flag.
 */
package app.core

import norrarix.ott.presentation.livetv.LiveTvViewModel

internal class AudioSourcesLoader(private val viewModel: norrarix.ott.presentation.livetv.LiveTvViewModel) {
    suspend operator fun invoke() {
        val domain = try {
            viewModel.catalogRepository.getAudioSources()
        } catch (e: Exception) {
            // A failed fetch returns without touching any state.
            return
        }
        try {
            val sources = domain.map { src -> AudioSource(src.id, src.name, src.url, src.logo) }
            viewModel._audioSources.value = sources
            LiveTvViewModel.cachedAudioSources = sources
            viewModel.audioSourcesLoaded = true
        } catch (e: Exception) {
            // Failures while publishing the loaded sources are ignored.
        }
    }
}
