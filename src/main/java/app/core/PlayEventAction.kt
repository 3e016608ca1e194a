package app.core

import norrarix.ott.presentation.livetv.LiveTvViewModel

/**
 * Plays a live match once the ad gate lets it through. [origin] tells where the click came from
 * (1 the player overlay, 2 the event list); both resolve the event the same way.
 */
class PlayEventAction(
    private val viewModel: LiveTvViewModel,
    private val event: FootfyEvent,
    private val origin: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectFootfyEvent(event)
    }
}
