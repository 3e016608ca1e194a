/*
 * Click handler for live TV lists. kind 0 treats the item as a LiveChannel and builds a channel
 * play action; any other kind treats it as a LiveEvent. Either way the clicked index is written to
 * the focus state first. Playback runs as an action handed to AdGate.start rather than directly.
 */
package app.core

import android.content.Context
import norrarix.ott.ads.AdGate
import norrarix.ott.presentation.livetv.LiveTvViewModel

/** Stores the clicked position, then plays the channel or event through the ad gate. */
class ChannelClickAction(
    private val selection: FocusStateHolder,
    private val context: Context,
    private val viewModel: LiveTvViewModel,
    private val kind: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(item: Any?, index: Any?) {
        when (kind) {
            0 -> {
                val newChannel = item as IptvChannel
                val position = index as Int
                // The position is stored before AdGate.start, so it is set even if playback waits
                // behind the ad.
                selection.columnIndex.value = position
                AdGate.start(context, PlayChannelAction(viewModel, newChannel, 2))
            }
            else -> {
                val event = item as FootfyEvent
                val position = index as Int
                selection.columnIndex.value = position
                AdGate.start(context, PlayEventAction(viewModel, event, 2))
            }
        }
    }
}
