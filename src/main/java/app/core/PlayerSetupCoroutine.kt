/*
 * Builds and configures the one shared media player on the controller, tuned by the device tier. A
 * track selector, a renderers factory, a tier-based load control and media audio attributes are
 * assembled into the player, which reuses the controller's bandwidth meter and live speed control.
 * The player is then attached to the view, given the controller's network listener and an
 * analytics logger, and set to play once ready. Only after the player is stored does it register
 * the network callback and start a new stall monitor in the controller's scope.
 */
package app.core

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.launch

internal class PlayerSetupCoroutine(private val streamPlayer: PlaybackController) {
    suspend fun run() {
        val ctx = streamPlayer.context
        // Builds the player only once; later calls do nothing
        if (streamPlayer.player == null) {
            // Any exception is swallowed; if it happens before the player is stored, player stays
            // null and the next run builds again.
            try {
                val tier = DeviceTierDetector.detect(ctx)

                // Low-tier devices are capped at 1280x720, and adaptation is allowed across MIME
                // types and with non-seamless switches.
                val trackSelector = DefaultTrackSelector(ctx).apply {
                    parameters = buildUponParameters()
                        .setForceHighestSupportedBitrate(false)
                        .setAllowVideoMixedMimeTypeAdaptiveness(true)
                        .setAllowAudioMixedMimeTypeAdaptiveness(true)
                        .setAllowVideoNonSeamlessAdaptiveness(true)
                        .setAllowAudioNonSeamlessAdaptiveness(true)
                        .setTunnelingEnabled(false)
                        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                        .setPreferredTextLanguage(null)
                        .also { if (tier == DeviceTier.LOW) it.setMaxVideoSize(1280, 720) }
                        .build()
                }

                val renderersFactory = DefaultRenderersFactory(ctx)
                    .setEnableDecoderFallback(true)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)

                // Tier picks min buffer, max buffer, rebuffer resume time and byte target; for
                // example, MID gives 8s min, 22s max, 2s resume and 20 MiB.
                val (minMs, maxMs, bufferedMs, targetBytes) = when (tier) {
                    DeviceTier.LOW  -> BufferConfig(5_000,  15_000,  2_000, 8 * 1024 * 1024)
                    DeviceTier.MID  -> BufferConfig(8_000,  22_000,  2_000, 20 * 1024 * 1024)
                    // C.LENGTH_UNSET lets the load control work out its own byte target instead of
                    // a fixed cap.
                    DeviceTier.HIGH -> BufferConfig(10_000, 28_000,  2_500, C.LENGTH_UNSET)
                }

                // Playback starts after 1s buffered; resume after a rebuffer is capped at the min
                // buffer, so LOW gets min(2000, 5000) = 2000ms, keeping it within the minimum.
                val loadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        minMs,
                        maxMs,
                        1_000,
                        bufferedMs.coerceAtMost(minMs)
                    )
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .setTargetBufferBytes(targetBytes)
                    .setBackBuffer(5_000, false)
                    .build()

                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build()

                val newPlayer = ExoPlayer.Builder(ctx, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setBandwidthMeter(streamPlayer.bandwidthMeter)
                    .setLivePlaybackSpeedControl(streamPlayer.speedTracker)
                    .setAudioAttributes(audioAttributes, true)
                    .setHandleAudioBecomingNoisy(true)
                    .setWakeMode(C.WAKE_MODE_NETWORK)
                    .build()

                // The view is optional; without one, the player is still built and stored.
                streamPlayer.playerView?.apply {
                    player = newPlayer
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                }

                newPlayer.addListener(streamPlayer.playerListener)
                newPlayer.addAnalyticsListener(EventLogger("StreamPlayer"))
                newPlayer.playWhenReady = true
                streamPlayer.player = newPlayer

                streamPlayer.registerNetworkCallback()

                // Cancelling the previous job before launching keeps only one stall monitor
                // running per controller.
                streamPlayer.retryPolicy?.cancel()
                streamPlayer.retryPolicy = streamPlayer.scope.launch {
                    PlaybackStallMonitor(streamPlayer).monitor(this)
                }
            } catch (_: Exception) {}
        }
    }
}
