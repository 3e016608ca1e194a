package app.core

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import norrarix.ott.presentation.details.TvDetailViewModel

fun loadTvLinks(
    viewModel: TvDetailViewModel,
    slug: String,
    episode: Int,
    server: String,
    yearText: String?,
    sourceId: Int,
    limit: Int,
    excludedUrls: Set<String>,
) {
    viewModel.viewModelScope.launch {
        runCatching {
            viewModel.engineRepository.fetchTvStreamFromProvider(
                slug,
                episode,
                server,
                yearText?.toIntOrNull(),
                sourceId,
                limit,
            )
        }.onSuccess { result ->
            if (result is StreamsSuccess) {
                val merged =
                    result.streams
                        .filter { it.url.isNotBlank() }
                        .map { stream -> stream.toVideoLink() }
                viewModel._extraLinks.update { current ->
                    val existing = current.map { it.url }.toSet()
                    val distinct =
                        merged.filter { link ->
                            link.url !in existing && link.url !in excludedUrls
                        }
                    if (distinct.isEmpty()) {
                        current
                    } else {
                        current + distinct
                    }
                }
            }
        }
    }
}
