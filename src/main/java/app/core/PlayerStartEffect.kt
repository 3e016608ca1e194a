/*
 * Prepares playback for a NetworkState owner. Every call sets process-wide networking defaults.
 * Only while owner.player is null does it create a player and start a coroutine that watches for
 * frozen playback. All exceptions in player setup are swallowed. An exception before createPlayer
 * returns leaves owner.player null, so a later call tries again.
 */
package app.core

import android.content.Context
import androidx.media3.common.Player
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PlayerStartEffect(private val owner: StreamPlayer) {
    fun run() {
        val tunnelingDisabled = owner.tunnelingDisabledLazy
        System.setProperty("java.net.preferIPv4Stack", "true")
        try {
            // Failures while installing the socket factory or hostname verifier are ignored, and
            // setup goes on with whatever defaults are in place.
            owner.loadControlLazy.value?.let { HttpsURLConnection.setDefaultSSLSocketFactory(it) }
            HttpsURLConnection.setDefaultHostnameVerifier(AppHostnameVerifier())
        } catch (_: Throwable) {}
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER) })
        }
        if (owner.player == null) {
            try {
                owner.requestAudioFocus()
                if (!tunnelingDisabled.value) {
                    // An attempt still pending from an earlier start disables tunneling from now on
                    val appContext = owner.context.applicationContext
                    // A stored pending flag with no earlier disable becomes a lasting disable, and
                    // the flag is cleared in the same apply.
                    val guardPrefs = appContext.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
                    val wasDisabledBefore = guardPrefs.getBoolean("tunneling_disabled", false)
                    val pendingAttempt = guardPrefs.getBoolean("attempt_pending", false)
                    if (!wasDisabledBefore && pendingAttempt) {
                        guardPrefs.edit()
                            .putBoolean("tunneling_disabled", true)
                            .putBoolean("attempt_pending", false)
                            .apply()
                    }
                }
                val effectiveTunneling = false
                owner.tunnelingEnabled = effectiveTunneling
                owner.player = owner.createPlayer(true)
                owner.registerNetworkCallback()
                // Cancelling the old job first keeps at most one probe loop per owner.
                owner.probeJob?.cancel()
                // Every 15 s, while the player is playing and ready, the loop samples the
                // position, waits 4 s and compares. Two such checks in a row with no movement
                // raise stallProbeCount to 2 and call applyStallFallback. Movement resets the
                // count, and paused cycles leave it unchanged. The loop stops once the player is
                // gone or replaced.
                owner.probeJob = owner.scope.launch { while (isActive) { kotlinx.coroutines.delay(15_000); val p = owner.player ?: break; if (!p.playWhenReady || p.playbackState != Player.STATE_READY) continue; val startPos = p.currentPosition; kotlinx.coroutines.delay(4000); if (!isActive || owner.player !== p) break; if (p.playWhenReady && p.playbackState == Player.STATE_READY && p.currentPosition == startPos) { owner.stallProbeCount++; if (owner.stallProbeCount >= 2) owner.applyStallFallback() } else { owner.stallProbeCount = 0 } } }
                val cachedInstant = owner.qualityLazy.value
                val gate = tunnelingDisabled.value
                val resolution = cachedInstant.toString()
            } catch (_: Exception) { }
        }
    }
}
