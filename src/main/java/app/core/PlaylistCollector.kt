/*
 * Turns each emitted value into a typed result based on kind. Kinds 0–4 treat the value as
 * Preferences, read one key and pass the decoded result to the collector. Any other kind hands a
 * WorkSpec and a WorkInfoValue to a callback. Collector and source are untyped and cast per kind,
 * so a kind paired with the wrong objects fails with ClassCastException.
 */
package app.core

import androidx.datastore.preferences.core.Preferences
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.FlowCollector

import norrarix.ott.data.catalog.user.UserPlaylistStore
import norrarix.ott.data.datastore.ChannelFavoritesStore
import norrarix.ott.data.datastore.LiveTvOrderStore
import norrarix.ott.data.datastore.SearchHistoryDataStore
import norrarix.ott.data.datastore.WatchHistoryDataStore

@Suppress("UNCHECKED_CAST")
class PlaylistCollector(
    private val collector: Any,
    private val source: Any,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            // A missing favorites key is emitted as an empty set, never null.
            0 -> (collector as FlowCollector<Any?>).emit((((value as Preferences).get((source as ChannelFavoritesStore).KEY_FAVORITE_IDS)) ?: emptySet<String>()))
            // The stored value may be null and is passed straight to toIdList, so that method
            // decides what an absent order becomes.
            1 -> (collector as FlowCollector<Any?>).emit(((source as LiveTvOrderStore).toIdList(((value as Preferences).get((source as LiveTvOrderStore).KEY_PACKAGE_ORDER)))))
            2 -> (collector as FlowCollector<Any?>).emit(((source as SearchHistoryDataStore).parse(((value as Preferences).get((source as SearchHistoryDataStore).KEY_HISTORY)))))
            // Kind 3 reads a fixed shared key rather than one owned by the store, and casts it to
            // String? before decoding.
            3 -> (collector as FlowCollector<Any?>).emit(((source as UserPlaylistStore).decode(((value as Preferences).get(
                PlaylistPreferenceKeys.PLAYLISTS
            ) as String?))))
            // parseJson runs only when the key exists; otherwise an empty list is emitted.
            4 -> (collector as FlowCollector<Any?>).emit((((value as Preferences).get((source as WatchHistoryDataStore).KEY))?.let { (source as WatchHistoryDataStore).parseJson(it) } ?: emptyList<Any?>()))
            else -> (collector as OnConstraintsStateChangedListener).onConstraintsStateChanged(source as WorkSpec, (value as ConstraintsState))
        }
    }
}
