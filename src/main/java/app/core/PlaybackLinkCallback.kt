/*
 * Serves as the callback that receives loaded video links and a title. It updates Compose state
 * holders that the UI reads and tells the player view model which link to play.
 */
package app.core

import androidx.compose.runtime.MutableState
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.bestQuality
import norrarix.ott.presentation.player.PlayerViewModel

/** Applies newly loaded links: stops loading, stores episode and title, and switches to the best-quality link. */
internal class PlaybackLinkCallback(
    private val viewModel: PlayerViewModel,
    private val isLoading: MutableState<Boolean>,
    private val episodeNumber: MutableState<Int?>,
    private val streamTitle: MutableState<String>,
    private val directStreamUrl: MutableState<String?>,
    private val directQuality: MutableState<String?>
) : (List<VideoLink>, String) -> Unit {
    override fun invoke(links: List<VideoLink>, newTitle: String) {
        isLoading.value = false
        // The episode number is copied from the view model's current index at the moment the links
        // arrive.
        episodeNumber.value = viewModel.currentEpIndex
        streamTitle.value = newTitle
        val link = bestQuality(links)
        // When bestQuality returns null, loading still stops and the title still updates, but the
        // URL and quality states keep their previous values.
        if (link != null) {
            link.url
            viewModel.switchLink(link, 0L)
            directStreamUrl.value = link.url
            directQuality.value = link.quality
        }
    }
}
