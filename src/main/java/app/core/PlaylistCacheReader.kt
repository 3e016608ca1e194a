/*
 * Suspend function object that, when invoked, reads the cached data for the playlist's id from the
 * model's loader; the scope argument is not used.
 */
package app.core

import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.presentation.xtream.XtreamModeViewModel
import kotlinx.coroutines.CoroutineScope

private class PlaylistCacheReader(
    private val model: XtreamModeViewModel,
    private val playlist: UserPlaylist
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return model.loader.readCache(playlist.id)
    }
}
