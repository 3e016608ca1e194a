/*
 * Marks the link as the selected provider, then starts the player with it, and for some playlist
 * URLs also fetches and parses the available qualities.
 */
package app.core

import android.content.Context
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.player.PlayerViewModel

class PlayerLinkLoader(
    private val viewModel: PlayerViewModel,
    private val link: VideoLink,
    private val context: Context
) {
    fun load() {
        viewModel.rememberSelectedProvider(link)
        viewModel.initPlayer(context, link)
        // Both substrings must be present; any other URL skips the quality fetch entirely.
        if (link.url.contains("/playlist/") && link.url.contains("vixsrc.to")) {
            viewModel.fetchAndParseQualities(link)
        }
    }
}
