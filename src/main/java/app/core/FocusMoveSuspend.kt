/*
 * Moves focus to a target chosen by the direction's ordinal. Ordinals 0, 2, 3 and 5 go to fixed
 * requesters, while 1 and 4 go to a category or channel row. For a row, it clamps the stored
 * index, scrolls the list to that index, waits, and then asks that row's requester for focus.
 * Every focus request is wrapped in runCatching, so a failure is dropped rather than thrown.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class FocusMoveSuspend(val direction: FocusDirection, val focusControls: FocusControls, val categoryItems: List<CategoryItem>, val hasChannelList: Boolean, val channelListItems: List<ChannelListItem>, val filteredChannels: List<ChannelItem>, val categoryListState: LazyListState, val channelListState: LazyListState) {
    suspend fun invoke(scope: CoroutineScope) {
        val ordinal = direction.ordinal
        if (ordinal != 0) {
            if (ordinal == 1) {
                // With 5 categories, a stored 9 is clamped to 4. With no categories, the upper
                // bound becomes 0, getOrNull returns null, and the method exits.
                val index = focusControls.rowIndex.value.coerceIn(0, (categoryItems.size - 1).coerceAtLeast(0))
                val category = categoryItems.getOrNull(index) ?: return
                categoryListState.scrollToItem(index)
                // Give the list time to lay out the item before focusing it
                delay(50L)
                runCatching { focusControls.categoryFocusRequester(category.id).requestFocus() }
            } else if (ordinal == 2) {
                runCatching { focusControls.focusRequester3.requestFocus() }
            } else if (ordinal == 3) {
                runCatching { focusControls.focusRequester4.requestFocus() }
            } else if (ordinal == 4) {
                // Uses channel list rows when hasChannelList is set and filtered channels
                // otherwise; both cases scroll the same list state.
                if (hasChannelList) {
                    val index = focusControls.columnIndex.value.coerceIn(0, (channelListItems.size - 1).coerceAtLeast(0))
                    // Without this check, an empty list would still be scrolled to index 0,
                    // because clamping always yields at least 0.
                    if (channelListItems.isNotEmpty()) {
                        runCatching { channelListState.scrollToItem(index) }
                        delay(50L)
                        runCatching {
                            channelListItems.getOrNull(index)?.let { focusControls.channelFocusRequester(it.id).requestFocus() }
                        }
                    }
                } else {
                    val index = focusControls.columnIndex.value.coerceIn(0, (filteredChannels.size - 1).coerceAtLeast(0))
                    if (filteredChannels.isNotEmpty()) {
                        runCatching { channelListState.scrollToItem(index) }
                        delay(50L)
                        runCatching {
                            filteredChannels.getOrNull(index)?.let { focusControls.channelFocusRequester(it.id).requestFocus() }
                        }
                    }
                }
            } else if (ordinal == 5) {
                runCatching { focusControls.focusRequester7.requestFocus() }
            } else {
                // Reached only if the direction type has an ordinal above 5.
                throw NoWhenBranchMatchedException()
            }
            return
        }
        // Ordinal 0 ends up here and focuses the default requester.
        runCatching { focusControls.focusRequester.requestFocus() }
    }
}
