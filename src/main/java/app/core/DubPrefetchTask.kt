/*
 * Fetches a dub variant's streams, treating a failure as an empty list. It caches them by request
 * key only if dubFetchKey still matches fetchKey.
 */
package app.core

import norrarix.ott.presentation.details.InlinePlayerViewModel

internal suspend fun InlinePlayerViewModel.prefetchVariantStreams(
    fetchKey: String,
    request: DubVariant,
    episodeId: Int,
    mediaId: Int,
) {
    val streams = runCatching {
        engineRepository.fetchNetnaijaVariantStreams(request, episodeId, mediaId)
    }.getOrElse { emptyList() }
    if (dubFetchKey != fetchKey) return
    variantStreamsCache[request.subjectId] = streams
}
