/*
 * Waits nine seconds after a playback session starts and steps up recovery if no frame has
 * rendered yet. It exits if the scope has ended, a frame has appeared, the generation has changed,
 * or the player is gone.
 */
package app.core

import androidx.media3.common.C
import androidx.media3.common.Player
import kotlinx.coroutines.isActive
import kotlinx.coroutines.CoroutineScope

class RestartCoroutine(
    private val sessionToken: Long,
    private val controller: StreamPlayer,
) {
    suspend fun run(scope: CoroutineScope) {
        DelayHelper.delay(9_000)
        if (!scope.isActive) return
        val c = controller
        if (c.firstFrameRendered) return
        // A mismatched generation means the session token is stale, so nothing is changed.
        if (sessionToken != c.generation) return
        val p = c.player ?: return
        // The job continues only when the player is ready or has at least 1500 ms buffered. For
        // example, 800 ms buffered while buffering exits, but 2000 ms continues.
        if (p.playbackState != Player.STATE_READY && p.totalBufferedDuration < 1500L) return

        val hasVideo = p.currentTracks.groups.any {
            it.type == C.TRACK_TYPE_VIDEO && it.length > 0
        }
        if (hasVideo) {
            // A video track is present: escalate recovery one step at a time.
            if (c.tunnelingEnabled) {
                // Tunneling is disabled in persisted preferences as well, so the choice outlives
                // this player instance.
                c.context.applicationContext
                    .getSharedPreferences("tunneling_crash_guard", 0)
                    .edit()
                    .putBoolean("tunneling_disabled", true)
                    .putBoolean("attempt_pending", false)
                    .apply()
                c.tunnelingEnabled = false
                c.recreatePlayer()
            } else if (c.extensionsEnabled) {
                // Once extensions are on, the next source is tried if one exists, otherwise the
                // failure handler runs.
                if (c.sources.isNotEmpty()) c.advanceSource() else c.handleFailure()
            } else {
                c.extensionsEnabled = true
                c.recreatePlayer()
            }
        }
    }
}
