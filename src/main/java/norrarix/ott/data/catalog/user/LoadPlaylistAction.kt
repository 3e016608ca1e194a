/*
 * Loads a user playlist with the loader method matching its type and rejects results without live
 * channels. It then starts a cache write without waiting for it.
 */
package norrarix.ott.data.catalog.user

import app.core.LoadError
import app.core.LoadException
import kotlinx.coroutines.launch

internal class LoadPlaylistAction(
    private val loader: UserPlaylistLoader,
    private val playlist: UserPlaylist,
) {
    suspend operator fun invoke(): LoadedPlaylist {
        val loaded = when (playlist.type) {
            UserPlaylist.Type.XTREAM -> loader.loadXtream(playlist)
            UserPlaylist.Type.M3U -> loader.loadM3u(playlist)
            UserPlaylist.Type.MAC -> loader.loadMac(playlist)
        }
        if (loaded.channels.isEmpty()) {
            throw LoadException(LoadError.NO_LIVE_CHANNELS, "no live channels")
        }
        // Fire-and-forget: the caller gets the playlist before the cache write finishes.
        loader.cacheScope.launch { loader.writeCache(loaded) }
        return loaded
    }
}
