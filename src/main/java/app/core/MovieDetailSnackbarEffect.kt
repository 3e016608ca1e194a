/*
 * Reacts to the current playback state on a movie detail screen. A loaded source is passed,
 * together with the successfully loaded movie, to the view model so it can prepare the player. An
 * error is shown in a long snackbar whose optional retry action restarts the watch request for the
 * same movie. Every error path then resets the watch state.
 */
package app.core

import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import norrarix.ott.R
import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.presentation.details.MovieDetailViewModel

class MovieDetailSnackbarEffect(
    private val viewModel: MovieDetailViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val effectState: State<PlaybackUiState>,
    private val detailState: State<DetailResult>,
    private val selectedDetail: MutableState<MovieDetail?>,
) {
    suspend operator fun invoke() {
        // Reads the state once, so the branch and the fields used below come from the same
        // snapshot.
        val uiState = effectState.value
        when (uiState) {
            is PlaybackLoaded -> {
                val detail = detailState.value
                // Player preparation is skipped while the detail has not loaded successfully.
                if (detail is SuccessState) {
                    selectedDetail.value = detail.data as MovieDetail
                    viewModel.preparePlayer(uiState.links, detail.data as MovieDetail)
                }
            }
            is PlaybackError -> {
                val message = uiState.message
                // Only retryable errors get an action label; other errors show no button.
                val actionLabel = if (uiState.showRetry) context.getString(R.string.action_retry) else null
                // Suspends until the snackbar is dismissed, times out or has its action clicked.
                val result = snackbarHostState.showSnackbar(
                    message = message,
                    actionLabel = actionLabel,
                    withDismissAction = false,
                    duration = SnackbarDuration.Long,
                )
                if (result == SnackbarResult.ActionPerformed && uiState.showRetry) {
                    // The detail is read again after the snackbar closes, because it may have
                    // changed while the snackbar was shown.
                    val detail = detailState.value
                    if (detail is SuccessState) {
                        val movie = detail.data as MovieDetail
                        val title = movie.originalTitle.ifBlank { movie.title }
                        // The year is the first four characters, so a date of 2021-06-15 gives
                        // 2021; an empty date gives null instead of an empty string.
                        val releaseYear = movie.releaseDate.take(4).ifBlank { null }
                        viewModel.onEngineWatchMovie(
                            movie.id,
                            title,
                            releaseYear,
                            movie.imdbId,
                        )
                    }
                }
                // Runs whether or not retry was chosen.
                viewModel.resetWatchState()
            }
            else -> return
        }
    }
}
