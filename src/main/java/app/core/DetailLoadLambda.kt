/*
 * Starts the loaders for one detail screen in the given scope. It launches one TvLinkLoader for
 * each entry in PrimeStreamNames.streamNames, then one DetailMetadataLoader, all with the same
 * media, season, episode and viewModel. Only the metadata loader's Job is returned.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import norrarix.ott.presentation.details.TvDetailViewModel

internal class DetailLoadLambda(
    private val viewModel: TvDetailViewModel,
    private val mediaId: Int,
    private val mediaTitle: String,
    private val mediaType: String,
    private val seasonNumber: Int,
    private val episodeNumber: Int,
    private val sourceIds: Set<Int>
) {
    operator fun invoke(scope: CoroutineScope): Job {
        // Each stream name goes where TvLinkLoader takes its source id. If streamNames is empty,
        // no link loader starts, but the metadata loader is still launched.
        for (sourceId in PrimeStreamNames.streamNames) {
            CoroutineLauncher.launch(
                scope,
                null,
                null,
                TvLinkLoader(
                    viewModel, sourceId, mediaId, mediaTitle, mediaType,
                    seasonNumber, episodeNumber, sourceIds
                ),
                3
            )
        }
        // The caller gets only this Job; the link loaders' Jobs are not kept.
        return CoroutineLauncher.launch(
            scope,
            null, null,
            DetailMetadataLoader(
                seasonNumber, episodeNumber, mediaId, mediaTitle,
                mediaType, null, viewModel
            ),
            3
        )
    }
}
