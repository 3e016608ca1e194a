package app.core

import android.content.Context
import kotlinx.coroutines.delay
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

/**
 * Waits a second, then either rebuilds the player without tunneling (when tunneling was on)
 * or prepares and resumes the current player.
 */
suspend fun prepare(
    model: TvPlayerViewModel,
    context: Context,
    link: VideoLink,
    pos: Long,
) {
    delay(1000L)
    // Tunneling is turned off first, so a later call takes the prepare-and-play branch.
    if (model.tunnelingEnabled) {
        model.tunnelingEnabled = false
        // Uses link.url when no resolved URL is stored.
        model.rebuildPlayer(
            context,
            link,
            pos,
            model.currentResolvedUrl ?: link.url,
            model.currentEmbedReferer,
        )
    } else {
        model.player?.prepare()
        model.player?.play()
    }
}
