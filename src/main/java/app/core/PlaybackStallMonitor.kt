/*
 * Polls the owner's player once a second and asks the owner to restart playback when it looks
 * stuck, using two independent checks. The first compares how far the playhead moved against
 * elapsed real time over windows of at least four seconds. The second watches whether the buffered
 * duration grows while the player stays in buffering. Both read shared state from
 * PlaybackController (player, session id and its load, retry, cycle and fallback jobs). Inspection
 * pauses while any of those jobs runs or the session changes.
 */
package app.core

import android.os.SystemClock
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PlaybackStallMonitor(private val owner: PlaybackController) {

    /**
     * Watchdog loop that runs once a second while [scope] is active.
     *
     * Playback is restarted when the playhead barely advances although at least
     * two seconds of media are buffered, or when the player stays in
     * STATE_BUFFERING without gaining buffer for ten seconds.
     */
    suspend fun monitor(scope: CoroutineScope) {
        // A single Window instance is reused for every getWindow call instead of allocating one
        // per tick.
        val reusableWindow = Timeline.Window()
        // When the owner's session id differs from this one, the tick skips inspection and adopts
        // the new id, so baselines from the old session are dropped.
        var monitorSessionId = owner.sessionId
        var freezeStartMs = 0L
        var frozenPositionMs: Long? = null
        // -1 means no buffering baseline is set; the next buffering tick records one.
        var bufferingFrozenTotalBufferedMs = -1L
        var bufferingFreezeCheckMs = 0L

        while (scope.isActive) {
            delay(1000L)
            val p = owner.player ?: continue
            val now = SystemClock.elapsedRealtime()
            // Window offset plus player position, for example 30000 + 5000 = 35000 ms; null when
            // the timeline is empty.
            val currentLogicalPositionMs = run {
                val timeline = p.currentTimeline
                if (timeline.isEmpty) null
                else {
                    timeline.getWindow(p.currentMediaItemIndex, reusableWindow)
                    p.currentPosition + reusableWindow.positionInFirstPeriodMs
                }
            }
            val totalBufferedMs = p.totalBufferedDuration
            val rebuildInProgress = owner.loadJob?.isActive == true
                || owner.retryJob?.isActive == true
                || owner.cycleJob?.isActive == true
                || owner.fallbackJob?.isActive == true
            val canInspectStall = p.playWhenReady &&
                p.playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE &&
                !rebuildInProgress &&
                monitorSessionId == owner.sessionId

            // Paused, suppressed, rebuilding or a new session all clear both baselines, so time
            // spent in those states is never counted as a stall.
            if (!canInspectStall) {
                monitorSessionId = owner.sessionId
                frozenPositionMs = null
                bufferingFrozenTotalBufferedMs = -1L
                continue
            }
            val reportedBufferHealth = p.playbackState == Player.STATE_READY ||
                p.playbackState == Player.STATE_BUFFERING
            val hasBufferedMedia = totalBufferedMs >= 2000L
            val trackProgress = reportedBufferHealth && hasBufferedMedia

            // While buffering or near the start, the raw player position is used
            // instead of the position within the window.
            val trackedLogicalPositionMs =
                if (p.playbackState == Player.STATE_BUFFERING || p.currentPosition <= 500L) p.currentPosition
                else currentLogicalPositionMs

            val stalledPositionMs = frozenPositionMs
            if (trackProgress && trackedLogicalPositionMs != null) {
                // A missing baseline or a backwards move, such as a seek back, starts a new window
                // at this position and time.
                val resetBaseline = stalledPositionMs == null ||
                    trackedLogicalPositionMs < stalledPositionMs
                if (resetBaseline) {
                    frozenPositionMs = trackedLogicalPositionMs
                    freezeStartMs = now
                } else {
                    val stalledFor = now - freezeStartMs
                    // Example: after 5000 ms the required advance is 500 ms, so moving 300 ms
                    // restarts playback while 600 ms does not; either way the window starts over.
                    if (stalledFor >= 4000L) {
                        val advanceWhileStalled = trackedLogicalPositionMs - stalledPositionMs
                        // Less than a tenth of real time played back counts as frozen.
                        val requiredAdvance = stalledFor / 10
                        if (advanceWhileStalled < requiredAdvance) {
                            owner.restartPlayback(p)
                        }
                        freezeStartMs = now
                        frozenPositionMs = null
                    }
                }
            } else {
                // Too little buffer or a state other than ready or buffering is not judged as
                // frozen, so the baseline is dropped.
                frozenPositionMs = null
            }

            // Restart when buffering gains no more than 200 ms of buffer for 10 s.
            if (p.playbackState == Player.STATE_BUFFERING) {
                val prevTotal = bufferingFrozenTotalBufferedMs
                // Example: with a baseline of 1000 ms, readings up to 1200 keep the ten-second
                // timer running, while 1300 becomes the new baseline and restarts the timer.
                if (prevTotal >= 0L &&
                    totalBufferedMs <= prevTotal + 200L
                ) {
                    if (now - bufferingFreezeCheckMs >= 10000L) {
                        owner.restartPlayback(p)
                        // Clearing the baseline means the next buffering tick sets a new one, so
                        // another restart needs a further ten seconds without buffer growth.
                        bufferingFrozenTotalBufferedMs = -1L
                    }
                } else {
                    bufferingFreezeCheckMs = now
                    bufferingFrozenTotalBufferedMs = totalBufferedMs
                }
            } else {
                // Leaving buffering discards the baseline, so each buffering spell is timed from
                // its own start.
                bufferingFrozenTotalBufferedMs = -1L
            }
        }
    }
}
