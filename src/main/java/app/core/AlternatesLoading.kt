/*
 * Waits 3000 ms, then sets the model's alternates-loading flag to false.
 */
package app.core

import norrarix.ott.presentation.details.MovieDetailViewModel

suspend fun clearAlternatesLoading(model: MovieDetailViewModel) {
    DelayHelper.delay(3000L)
    model._alternatesLoading.value = false
}
