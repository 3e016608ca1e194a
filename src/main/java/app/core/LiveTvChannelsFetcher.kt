package app.core

import norrarix.ott.presentation.livetv.LiveTvViewModel

class LiveTvChannelsFetcher(
    private val viewModel: LiveTvViewModel,
    private val categoryId: String,
) {
    suspend fun fetch() =
        runCatching {
            viewModel.catalogRepository.getChannels(categoryId).map { with(viewModel) { it.toIptvChannel() } }
        }.getOrNull()
}
