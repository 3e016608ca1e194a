/*
 * Plays one live HTTP audio stream at a time through ExoPlayer. play tears down any current player
 * with release, then builds a fresh one for the new URL, so at most one player holds
 * playerListener. currentUrl and player together decide when a repeated call is skipped. If
 * building throws, currentUrl is cleared and onError runs; retryPolicy is cancelled on each
 * release.
 */
package app.core

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

class LiveTvAudioPlayer(context: Context, onError: () -> Unit) {
    val context: Context
    var currentUrl: String?
    val onError: Function0<Unit>
    var player: ExoPlayer? = null

    init {
        this.context = context
        this.onError = onError
        currentUrl = null
    }

    /**
     * Declared after the init block, so context and onError are already set when this is passed to
     * the helpers below.
     */
    val retryPolicy: RetryHelper = RetryHelper(
        ErrorRetryAction(this, 3),
        AudioSourceDisposer(this, 0)
    )
    val playerListener: PlayerListener = PlayerListener(this)

    fun play(url: String) {
        if (url.isBlank()) {
            return
        }
        // The same URL with a live player is a no-op; once release has nulled player, the same URL
        // starts again.
        if (url == currentUrl && player != null) {
            return
        }
        release()
        currentUrl = url
        try {
            val factory = DefaultHttpDataSource.Factory()
                .setUserAgent("curl/7.81.0")
                .setConnectTimeoutMs(8000)
                .setReadTimeoutMs(8000)
                .setAllowCrossProtocolRedirects(true)
            val builder: ExoPlayer.Builder = ExoPlayer.Builder(context)
                .setMediaSourceFactory(DefaultMediaSourceFactory(factory))
            val exo: ExoPlayer = builder.build()
            exo.addListener(playerListener)
            exo.addAnalyticsListener(EventLogger("LiveTvAudioSource"))
            val item: MediaItem = MediaItem.fromUri(url)
            exo.setMediaItem(item)
            exo.prepare()
            exo.playWhenReady = true
            player = exo
        } catch (e: Exception) {
            currentUrl = null
            onError()
        }
    }

    fun release() {
        retryPolicy.cancel()
        currentUrl = null
        if (player != null) {
            val exo: ExoPlayer = player!!
            exo.removeListener(playerListener)
            val exo2: ExoPlayer = player!!
            exo2.release()
            player = null
        }
    }
}
