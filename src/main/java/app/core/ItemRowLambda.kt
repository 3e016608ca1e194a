/*
 * Draws one lazy-list row for the element at index, either a channel item or a playlist card,
 * based on kind. The untyped first, second and third values are cast to what that branch needs. A
 * wrong combination fails at runtime.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.presentation.xtream.XtreamModeViewModel

class ItemRowLambda(
    private val list: List<Any>,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        when (kind) {
            0 -> {
                val cz = list[index] as IptvChannel
                // The row is marked selected when its id equals the id of the IptvChannel in
                // first; a null first compares null with cz.id.
                val areEqual = (first as IptvChannel?)?.id == cz.id
                val d = second as (IptvChannel) -> Unit
                val e = third as (IptvChannel) -> Unit
                ChannelItem(cz, areEqual, { d(cz) }, { e(cz) })
            }
            else -> {
                val playlist = list[index] as UserPlaylist
                // second holds the selected playlist id, read through State so that a change
                // recomposes the row.
                val areEqual = playlist.id == (second as State<String>).value
                val viewModel = first as XtreamModeViewModel
                val m = third as MutableState<*>
                PlaylistCard(
                    playlist,
                    areEqual,
                    remember(viewModel, playlist) { ClickHandler(viewModel, playlist, 12) as Function0<Unit> },
                    remember(playlist) { ClickHandler(playlist, m, 13) as Function0<Unit> },
                )
            }
        }
    }
}
