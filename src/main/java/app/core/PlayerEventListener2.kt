/*
 * Handles Media3 player events for a StreamPlayer and changes the owner's shared counters and jobs
 * to drive retries, source switching and failure handling. Buffering starts a watchdog job.
 * Reaching ready clears the failure counters, the tunneling crash flag and pending jobs, then
 * signals readiness. An ended stream is prepared again up to fallbackThreshold times before the
 * next source is tried. An error either recovers in place, recreates the player once with
 * extensions on, moves to another source for permanent HTTP, DRM or network errors, or goes to
 * handleFailure.
 */
package app.core

import android.content.Context
import android.os.SystemClock
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.HttpDataSource
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerEventListener2(private val owner: StreamPlayer) : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_IDLE -> {
                    // Idle stops the buffering watchdog and hides the loading indicator.
                    owner.pollJob?.cancel()
                    owner.onLoading(false)
                }
                Player.STATE_BUFFERING -> {
                    // Cancelling first means only one watchdog runs when buffering happens again.
                    owner.pollJob?.cancel()
                    owner.pollJob = owner.scope.launch { BufferingWatchdogLambda(owner)() }
                }
                Player.STATE_READY -> {
                    owner.sourceExhausted = false
                    // The source that is now playing becomes the new start index, and the attempts
                    // for that source reset.
                    owner.startIndex = owner.sourceIndex
                    owner.sourceAttempt = 0
                    owner.pollJob?.cancel()
                    owner.onLoading(false)
                    owner.errorCount = 0
                    owner.onFallback?.invoke()
                    owner.streamFailures = 0
                    owner.prepareJob?.cancel()
                    // Clears the attempt_pending flag in tunneling_crash_guard once playback
                    // actually reaches ready.
                    owner.context.applicationContext
                        .getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
                        .edit().putBoolean("attempt_pending", false).apply()
                    owner.failedCycles = 0
                    if (owner.limitReached) owner.limitReached = false
                    owner.onReady?.invoke()
                }
                Player.STATE_ENDED -> {
                    owner.pollJob?.cancel()
                    // Example: with fallbackThreshold 3, three endings in a row without a ready
                    // state in between each prepare the stream again, with streamFailures going 0
                    // to 3, and the fourth ending switches the source.
                    if (owner.streamFailures >= owner.fallbackThreshold) {
                        // Current stream has failed too many times - try next source
                        if (owner.sources.isNotEmpty()) {
                            owner.advanceSource()
                        } else {
                            owner.handleFailure()
                        }
                    } else {
                        // Retry the current stream
                        owner.streamFailures++
                        owner.onLoading(true)
                        owner.prepareJob?.cancel()
                        // The job leaves without acting if generation changes before it runs.
                        val gen = owner.generation
                        owner.prepareJob = owner.scope.launch {
                            while (SystemClock.elapsedRealtime() <= 1L) {
                                delay(66L)
                            }
                            if (owner.generation != gen) return@launch
                            // Play-when-ready is read before prepare, so the retry resumes
                            // playback only if the stream was already playing.
                            val wasPlaying = owner.player?.playWhenReady == true
                            owner.onLoading(true)
                            owner.player?.prepare()
                            if (wasPlaying) owner.player?.playWhenReady = true
                        }
                    }
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            val code = error.errorCode
            // A stream that has fallen behind the live window rejoins at the default position and
            // is prepared again, without counting as a failure.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                owner.player?.seekToDefaultPosition()
                owner.player?.prepare()
                return
            }
            // Because the flag is set before the player is recreated, this path runs once until
            // extensionsEnabled is cleared elsewhere, and later errors fall through to the checks
            // below.
            if (!owner.extensionsEnabled && code in StreamPlayer.retryableErrorCodes) {
                owner.extensionsEnabled = true
                owner.recreatePlayer()
                return
            }

            // Check whether the first HTTP response error in the cause chain is a permanent one
            var cause: Throwable? = error
            var isHttpError = false

            // Walks the cause chain and stops at the first InvalidResponseCodeException it finds;
            // any later ones are ignored.
            while (cause != null) {
                if (cause is HttpDataSource.InvalidResponseCodeException) {
                    val urlForCheck = cause.dataSpec.uri.toString().lowercase(Locale.US)
                    val isChunkFile = urlForCheck.endsWith(".ts") ||
                                      urlForCheck.endsWith(".m4s") ||
                                      urlForCheck.endsWith(".zst")

                    // Only treat 404 as permanent error for non-chunk files
                    isHttpError = when {
                        // Example: a 404 on segment.m4s is tolerated, while a 404 on a playlist
                        // URL counts as permanent if permanentErrorCodes contains 404.
                        cause.responseCode == 404 && isChunkFile -> false  // Tolerate missing chunks
                        else -> cause.responseCode in StreamPlayer.permanentErrorCodes
                    }
                    break
                }
                cause = cause.cause
            }

            // Permanent HTTP, DRM and network errors switch to another source when sources exist;
            // all other errors go straight to handleFailure.
            if (isHttpError || error.errorCode in StreamPlayer.drmErrorCodes || error.errorCode in StreamPlayer.networkErrorCodes) {
                if (owner.sources.isNotEmpty()) {
                    owner.advanceSource()
                } else {
                    owner.handleFailure()
                }
            } else {
                owner.handleFailure()
            }
        }

        override fun onTracksChanged(tracks: Tracks) {
            // Any track change fires onFallback, just as reaching ready does.
            owner.onFallback?.invoke()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // A zero height is skipped, so onFallback fires only for a size that has actual video.
            if (videoSize.height > 0) {
                owner.onFallback?.invoke()
            }
        }
    }
