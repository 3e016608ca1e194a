package app.core

import android.os.SystemClock
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Detects stuck buffering and frozen-time stalls, then asks [StreamPlayer] to recover. */
internal class PlaybackStallWatcher(
    private val owner: StreamPlayer,
) {
    /**
     * Runs until the scope is cancelled. All tracking state is local to one call, and either check
     * below may call handlePlaybackError.
     */
    suspend fun run(scope: CoroutineScope) {
        var lastPos: Long? = null
        var posStallSince = 0L
        var lastLoadErrAt = -1L
        var bufferingStuckSince = 0L
        val window = Timeline.Window()
        var trackedGeneration = owner.generation

        // The since-timestamps are left alone. A null lastPos or a -1 lastLoadErrAt forces a fresh
        // baseline, which rewrites them.
        fun resetTrackers(generation: Long) {
            trackedGeneration = generation
            lastPos = null
            lastLoadErrAt = -1L
        }

        // Check once a second while the scope is active.
        while (scope.isActive) {
            delay(1_000L)
            // With no player the tick is skipped, and the trackers keep their values.
            val p = owner.player ?: continue
            val now = SystemClock.elapsedRealtime()
            // Position including the offset of the current window in its first period.
            val timeline = p.currentTimeline
            val liveEdgePos: Long? = if (timeline.isEmpty) {
                null
            } else {
                timeline.getWindow(p.currentMediaItemIndex, window)
                p.currentPosition + window.positionInFirstPeriodMs
            }

            val curBuf = p.totalBufferedDuration

            val switchBusy = listOf(owner.loadJob, owner.switchJob, owner.fallbackJob, owner.prepareJob)
                .any { it?.isActive == true }
            val pausedByAudioFocus = p.playWhenReady && p.playbackSuppressionReason != Player.PLAYBACK_SUPPRESSION_REASON_NONE
            // A changed generation means tracking began under another generation. Resetting adopts
            // the current one, so the next tick can be eligible again.
            val stallEligible = p.playWhenReady && !pausedByAudioFocus && !switchBusy && trackedGeneration == owner.generation
            if (!stallEligible) {
                resetTrackers(owner.generation)
                continue
            }

            // Position frozen: with enough buffered data the position must advance by at least
            // a tenth of the elapsed time over each window of 4 s or more.
            val position = if (p.playbackState == Player.STATE_BUFFERING || p.currentPosition <= 500L) {
                p.currentPosition
            } else {
                liveEdgePos
            }
            val isBufferingHealthy = (p.playbackState == Player.STATE_READY ||
                    p.playbackState == Player.STATE_BUFFERING) &&
                    curBuf >= 2_000L
            if (isBufferingHealthy && position != null) {
                val lp = lastPos
                when {
                    lp == null -> {
                        lastPos = position
                        posStallSince = now
                    }
                    position < lp -> {
                        // Position moved back; reset baseline
                        lastPos = position
                        posStallSince = now
                    }
                    else -> {
                        val frozenMs = now - posStallSince
                        if (frozenMs >= 4_000L) {
                            // Example: frozen for 5 000 ms gives a cap of 500 ms. Normal playback
                            // would advance about 5 000 ms, and less than 500 ms triggers
                            // recovery.
                            val elapsedCap = frozenMs / 10L
                            val posDelta = position - lp
                            if (posDelta < elapsedCap) owner.handlePlaybackError(p)
                            posStallSince = now // start the next window
                            lastPos = null
                        }
                    }
                }
            } else {
                lastPos = null
            }

            // Buffering stuck: the buffered duration has not grown by more than 200 ms for 10 s.
            if (p.playbackState == Player.STATE_BUFFERING) {
                // lastLoadErrAt holds the buffered ms at the baseline, and -1 means no baseline.
                // Example: a 1 500 ms baseline that stays at or below 1 700 ms for 10 s triggers
                // recovery.
                if (lastLoadErrAt >= 0L && curBuf <= lastLoadErrAt + 200L) {
                    if (now - bufferingStuckSince >= 10_000L) {
                        owner.handlePlaybackError(p)
                        // Clearing the baseline means another full 10 s must pass before the next
                        // recovery.
                        lastLoadErrAt = -1L
                    }
                } else {
                    bufferingStuckSince = now
                    lastLoadErrAt = curBuf
                }
            } else {
                lastLoadErrAt = -1L
            }
        }
    }
}
