/*
 * Clears the model's active playlist, then resets its load UI state to Idle.
 */
package app.core

import norrarix.ott.presentation.xtream.XtreamModeViewModel

private class ClearActivePlaylistLambda(
    private val model: XtreamModeViewModel,
) {
    suspend operator fun invoke() {
        model.store.setActive(null)
        model._loadUi.value = LoadUi.Idle
    }
}
