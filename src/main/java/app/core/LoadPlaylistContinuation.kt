/*
 * A fresh, non-empty cached playlist read on the IO dispatcher is installed into the catalog and
 * made active, and a Loaded state with package and channel counts is returned. Otherwise the work
 * goes to load.
 */
package app.core

import norrarix.ott.data.catalog.user.LoadedPlaylist
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.presentation.xtream.XtreamModeViewModel
import kotlinx.coroutines.Dispatchers

suspend fun XtreamModeViewModel.loadPlaylist(playlist: UserPlaylist): Any? {
    val cached: LoadedPlaylist? = CoroutineLauncher.withContext(Dispatchers.IO) { loader.readCache(playlist.id) }
    // A missing, empty or 12-hour-old cached playlist is loaded again.
    if (cached == null || cached.channels.isEmpty() || System.currentTimeMillis() - cached.loadedAt >= 43_200_000L) {
        return load(playlist)
    }
    catalog.install(cached)
    store.setActive(playlist.id)
    return LoadUi.Loaded(playlist.name, cached.packages.size, cached.channels.size)
}
