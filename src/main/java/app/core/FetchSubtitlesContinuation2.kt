/*
 * Loads download subtitles for a detail by passing only its id to the view model.
 */
package app.core

import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.presentation.details.MovieDetailViewModel

suspend fun FetchSubtitlesContinuation2(
    viewModel: MovieDetailViewModel,
    detail: MovieDetail
) = viewModel.fetchDownloadSubtitles(detail.id)
