package app.core

import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel

/** A click action on a view model; [kind] 3 dismisses the Continue Watching launch error. */
class ViewModelActionLambda(private val viewModel: Any?, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 3) (viewModel as WatchHistoryReaderViewModel).dismissError()
    }
}
