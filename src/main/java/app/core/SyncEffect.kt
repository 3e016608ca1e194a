/*
 * Finds the selected channel's position in the list being shown, which is the grouped events for
 * one filter id and otherwise all channels. It stores that position and scrolls so the item sits
 * two rows below the top.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal class SyncEffect(
    private val channelFilter: IptvPackage?,
    private val channelsInGroup: List<FootfyEvent>,
    private val allChannels: List<IptvChannel>,
    private val selectedIndex: MutableState<Int>,
    private val selectedChannel: IptvChannel?,
    private val listState: LazyListState
) {
    suspend operator fun invoke() {
        val index = if (channelFilter?.id == "footfy_live_events") {
            channelsInGroup.indexOfFirst { it.id == selectedChannel?.id }
        } else {
            allChannels.indexOfFirst { it.id == selectedChannel?.id }
        }
        // A missing channel gives -1, which becomes 0, so the first row is selected.
        selectedIndex.value = index.coerceAtLeast(0)
        try {
            listState.scrollToItem((selectedIndex.value - 2).coerceAtLeast(0), 0)
        } catch (e: Throwable) { }
    }
}
