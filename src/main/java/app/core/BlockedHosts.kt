package app.core

import java.net.URI
import java.util.concurrent.ConcurrentHashMap

/**
 * Hosts of the user's own playlists. The app's own stream access token is never sent to them.
 */
object BlockedHosts {
    val hosts: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Lower-case host of [url], or null when it has none. */
    fun hostOf(url: String): String? =
        runCatching { URI(url.trim()).host }.getOrNull()?.lowercase()?.takeIf { it.isNotBlank() }
}
