/*
 * Fills a LazyColumn with one item per entry of ChannelList.channels. Each item is drawn by
 * ChannelItemContent, built from the click handler, item provider, list state, spacing and
 * expanded state passed to the constructor.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance

// LazyColumn content: one item per channel
class LazyColumnContent2(
    val onItemClick: (Channel) -> Unit,
    val itemProvider: ItemProvider,
    val listState: LazyListState,
    val itemSpacing: Float,
    val expandedState: State<*>
) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        // The count is read each time the content lambda runs, so it follows the list's current
        // size.
        val size = ChannelList.channels.size
        val contentType = ChannelItemContentType()
        // No key function is passed, so items are identified by position. All items share the
        // content type from ChannelItemContentType.
        scope.items(
            size,
            null,
            contentType,
            composableLambdaInstance(
                -1091073711,
                true,
                ChannelItemContent(onItemClick, itemProvider, listState, itemSpacing, expandedState)
            ) as @Composable LazyItemScope.(Int) -> Unit
        )
    }
}
