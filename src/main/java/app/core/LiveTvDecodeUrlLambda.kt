/*
 * Suspend function object that hands a stream URL to the view model's decodePremiumStreamUrl and
 * returns its Result unchanged.
 */
package app.core

import norrarix.ott.presentation.livetv.LiveTvViewModel

class LiveTvDecodeUrlLambda(val viewModel: LiveTvViewModel) : suspend (String) -> Result<PremiumStreamResult> {

    override suspend fun invoke(streamUrl: String): Result<PremiumStreamResult> {
        return viewModel.decodePremiumStreamUrl(streamUrl)
    }
}
