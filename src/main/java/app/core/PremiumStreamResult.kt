/*
 * Pairs a stream URL with its provider and derives request headers from it: each provider maps to
 * an Origin and a Referer value taken from PremiumSecrets, and a blank value is left out of the
 * map.
 */
package app.core

import norrarix.ott.data.remote.premiumtv.PremiumSecrets

data class PremiumStreamResult(
    val url: String,
    val provider: PremiumProvider
) {
    val headers: Map<String, String>
        get() {
            val h = mutableMapOf<String, String>()
            val (originValue, refererValue) =
                when (provider) {
                    PremiumProvider.WIDE_IPTV ->
                        PremiumSecrets.wideHost to PremiumSecrets.daddyPlayerHost
                    PremiumProvider.DADDY_LIVE ->
                        PremiumSecrets.streamHost to PremiumSecrets.mediaTokenSeed
                }
            originValue.takeIf { it.isNotBlank() }?.let { h["Origin"] = it }
            refererValue.takeIf { it.isNotBlank() }?.let { h["Referer"] = it }
            // Returns a read-only copy, and it is rebuilt on every read of headers.
            return h.toMap()
        }
}
