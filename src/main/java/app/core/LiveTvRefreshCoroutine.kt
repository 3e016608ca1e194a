/*
 * Refreshes live TV once if needed, then refreshes in the background after every 15-second wait,
 * looping forever.
 */
package app.core

import norrarix.ott.presentation.livetv.LiveTvViewModel

suspend fun LiveTvRefreshCoroutine(viewModel: LiveTvViewModel) {
    viewModel.refreshIfNeeded()
    while (true) {
        DelayHelper.delay(15_000L)
        viewModel.refreshInBackground()
    }
}
