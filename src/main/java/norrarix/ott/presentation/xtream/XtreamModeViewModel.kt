/*
 * Manages user playlists of three kinds (Xtream, M3U and MAC) and reports loading progress to a
 * dialog. Each add builds a normalized draft with a fresh id and sends it, like activation,
 * through launchLoad. launchLoad runs load in a single tracked job, so a newer request or
 * dismissDialog cancels the older one. load fetches the playlist, saves it with its counts,
 * installs it into the catalog, and only then marks it active. Deleting the active playlist also
 * clears the active id and the catalog.
 */
package norrarix.ott.presentation.xtream

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import norrarix.ott.R
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.data.catalog.user.UserPlaylistCatalogSource
import norrarix.ott.data.catalog.user.UserPlaylistLoader
import norrarix.ott.data.catalog.user.UserPlaylistStore

import app.core.FailureReason
import app.core.LoadUi
import app.core.ReasonedIOException
import app.core.StringNormalizer
import kotlinx.coroutines.CancellationException

@HiltViewModel
class XtreamModeViewModel @Inject constructor(
    internal val store: UserPlaylistStore,
    internal val loader: UserPlaylistLoader,
    internal val catalog: UserPlaylistCatalogSource
) : ViewModel() {

    /**
     * Stays hot for five seconds after the last subscriber leaves, so a brief screen change does
     * not restart collection from the store.
     */
    val playlists: StateFlow<List<UserPlaylist>> =
        store.playlists.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val activeId: StateFlow<String?> =
        store.activeId.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    // --- UI state ---
    internal val _loadUi = MutableStateFlow<LoadUi>(LoadUi.Idle)
    val loadUi: StateFlow<LoadUi> = _loadUi.asStateFlow()

    /**
     * One job is shared by launchLoad and restore, and starting either one cancels whatever ran
     * before.
     */
    private var job: Job? = null

    // --- Activate / Delete ---

    fun activate(playlist: UserPlaylist) = launchLoad(playlist.name) {
        load(playlist)
    }

    fun delete(playlist: UserPlaylist) {
        viewModelScope.launch {
            store.delete(playlist.id)
            if (activeId.value == playlist.id) {
                store.setActive(null)
                catalog.clear()
            }
        }
    }

    // --- Add flows ---

    fun addXtream(name: String, url: String, username: String, password: String) =
        submit(
            UserPlaylist(
                id = newId(),
                name = name.trim(),
                type = UserPlaylist.Type.XTREAM,
                url = StringNormalizer.stripTrailingSuffixes(url),
                username = username.trim(),
                password = password.trim()
            )
        )

    fun addM3u(name: String, url: String) {
        val u = url.trim()
        val normalized = if (u.contains("://")) u else "http://$u"
        submit(
            UserPlaylist(
                id = newId(),
                name = name.trim(),
                type = UserPlaylist.Type.M3U,
                url = normalized
            )
        )
    }

    /** إضافة playlist بعنوان MAC. */
    fun addMac(name: String, url: String, macAddress: String) =
        submit(
            UserPlaylist(
                id = newId(),
                name = name.trim(),
                type = UserPlaylist.Type.MAC,
                url = StringNormalizer.normalizeUrl(url),
                macAddress = StringNormalizer.normalizeMacAddress(macAddress)
                    ?: macAddress.trim().uppercase()
            )
        )

    fun dismissDialog() {
        job?.cancel()
        _loadUi.value = LoadUi.Idle
    }

    fun restore() {
        job?.cancel()
        job = viewModelScope.launch { if (catalog.restoreFromActiveIfNeeded()) _loadUi.value = LoadUi.Active }
    }

    private fun submit(draft: UserPlaylist) = launchLoad(draft.name) { load(draft) }

    fun launchLoad(name: String, block: suspend () -> LoadUi) {
        job?.cancel()
        // Loading is set with the playlist name before the coroutine starts, so the dialog updates
        // at once.
        _loadUi.value = LoadUi.Loading(name)
        job = viewModelScope.launch {
            try {
                _loadUi.value = block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed load shows its reason, and Retry runs the same block again.
                _loadUi.value = LoadUi.Failed(messageFor(e)) { launchLoad(name, block) }
            }
        }
    }

    suspend fun load(playlist: UserPlaylist): LoadUi {
        // If the loader throws, nothing below runs, so a failed playlist is neither saved nor made
        // active.
        val loaded = loader.load(playlist)
        store.save(
            playlist.copy(
                expiresAt = loaded.expiresAt,
                liveChannels = loaded.channels.size,
                packages = loaded.packages.size
            )
        )
        catalog.install(loaded)
        // The playlist is marked active last, once the catalog holds the loaded content.
        store.setActive(playlist.id)
        return LoadUi.Loaded(playlist.name, loaded.packages.size, loaded.channels.size)
    }

    /**
     * A random UUID without hyphens is 32 hex digits, and the first 10 of them form the id.
     */
    private fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(10)

    fun messageFor(e: Exception): Int = when ((e as? ReasonedIOException)?.reason) {
        FailureReason.AUTH -> R.string.xt_error_auth
        FailureReason.EXPIRED -> R.string.xt_error_expired
        FailureReason.BAD_URL -> R.string.xt_error_bad_url
        FailureReason.EMPTY -> R.string.xt_error_no_live
        FailureReason.NOT_PLAYLIST -> R.string.xt_error_not_playlist
        else -> R.string.xt_error_unreachable
    }

    private companion object {
        const val CACHE_FRESH_MS = 12L * 60 * 60 * 1000 // 12 ساعة
        const val MIN_LOADING_MS = 400L
    }
}
