package app.core

import norrarix.ott.presentation.livetv.LiveTvViewModel

/**
 * Plays a channel once the ad gate lets it through. [origin] tells where the click came from
 * (1 the player overlay, 2 the channel list); both select the channel the same way.
 */
class PlayChannelAction(
    private val viewModel: LiveTvViewModel,
    private val channel: IptvChannel,
    private val origin: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectChannel(channel)
    }
}
