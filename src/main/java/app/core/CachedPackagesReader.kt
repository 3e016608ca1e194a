package app.core

import norrarix.ott.presentation.livetv.LiveTvViewModel

class CachedPackagesReader(
    private val viewModel: LiveTvViewModel
) {
    suspend fun read(): List<IptvPackage> {
        val cached = runCatching { viewModel.catalogRepository.getPackages() }.getOrDefault(emptyList())
        return with(viewModel) { cached.map { it.toIptvPackage() } }
    }
}
