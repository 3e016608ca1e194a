/*
 * Fetches the variant's streams for one episode, switches the player to the highest-quality stream
 * at the given position and reports the link. If no streams come back, it calls onFailure instead.
 */
package app.core

import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class StreamSelectionLambda(
    private val viewModel: TvPlayerViewModel,
    private val request: DubVariant,
    private val seasonNumber: Int,
    private val episodeNumber: Int,
    private val startPosition: Long,
    private val onSuccess: (VideoLink) -> Unit,
    private val onFailure: () -> Unit
) {
    suspend operator fun invoke() {
        val chosen = viewModel.engine.fetchNetnaijaVariantStreams(request, seasonNumber, episodeNumber)
            .maxByOrNull { it.quality }

        if (chosen != null) {
            // The subject id is recorded only when a stream was found, and it is set before the
            // link switch.
            viewModel._selectedDubSubjectId.value = request.subjectId
            val preparedLink = chosen.toVideoLink()
            viewModel.switchLink(preparedLink, startPosition)
            onSuccess(preparedLink)
        } else {
            onFailure()
        }
    }
}
