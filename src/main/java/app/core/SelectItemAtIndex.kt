/*
 * Reads the selected index from a Compose State and passes that ChannelEntry's url to onSelect.
 * This happens only when the index falls inside ChannelList.items. Values such as -1, or one equal
 * to the list size, do nothing.
 */
package app.core

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class SelectItemAtIndex(
    val onSelect: (String) -> Unit,
    val selectedIndex: State<Int>,
){

    suspend fun selectItemAtIndex(scope: CoroutineScope) {

        ChannelList.items.let { channels ->
            channels.size.let { count ->
                selectedIndex.value.let { selected ->
                    if (selected in 0 until count) {
                        (channels[selectedIndex.value] as ChannelEntry).let { channel ->
                            channel.url.let { url ->
                                onSelect(url)
                            }
                        }
                    }
                }
            }
        }
    }
}
