package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.TvDetailViewModel

/**
 * Body of TvDetailViewModel.preparePlayerWithDub: fetches the links of [variant] for the episode,
 * hands them to the player store and calls [onReady]; any failure calls [onFail] instead.
 */
class PreparePlayerWithDubTask(
    private val onFail: () -> Unit,
    private val viewModel: TvDetailViewModel,
    private val show: TvDetail,
    private val episodeLabel: String,
    private val onReady: () -> Unit,
    private val variant: DubVariant,
    private val season: Int,
    private val episode: Int,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.engineRepository
            .scrapeVariantSources(variant, viewModel.selectedMboxId, season, episode)
            .onSuccess { links ->
                viewModel.selectedVariantSubjectId = variant.subjectId
                viewModel.preparePlayer(links, show, episodeLabel)
                onReady()
            }
            .onFailure { onFail() }
    }
}
