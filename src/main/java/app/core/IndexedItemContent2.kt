/*
 * Composes one channel row of an overlay list for a given lazy list index. For each click, select,
 * focus and dismiss event it builds a fresh action object from the state and callbacks held in the
 * constructor. The focus action also receives the list state, coroutine scope, group and section
 * data, and the focus event itself.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class IndexedItemContent2(
    private val items: List<IptvChannel>,
    private val previousItem: IptvChannel?,
    private val onItemAction: (IptvChannel, Int) -> Unit,
    private val groups: List<String>,
    private val sections: List<String>,
    private val listState: LazyListState,
    private val focusRequesters: Map<String, FocusRequester>,
    private val coroutineScope: CoroutineScope,
    private val onSelect: () -> Unit,
    private val onDismiss: (IptvChannel) -> Unit,
    private val itemKeys: Map<String?, FocusRequester>,
    private val selectionState: MutableState<String?>,
    private val focusState: MutableState<String?>,
    private val visibleState: MutableState<Set<String?>>,
    private val pendingState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be below items.size or the lookup throws, so the lazy list's item count has
        // to match items.
        val channel = items[index]
        val isCurrentPlaying = previousItem?.id == channel.id
        // Both flags use the same id comparison against previousItem, so a row is marked as
        // selected and previously focused together or not at all. A null previousItem makes both
        // false.
        val isPreviousFocused = previousItem?.id == channel.id
        overlayListItem(
            title = channel.title,
            isSelected = isCurrentPlaying,
            isPreviousFocusedItem = isPreviousFocused,
            imageRes = channel.imageRes,
            primaryText = channel.primaryText,
            focusRequester = channel.id.getOrCreateFocusRequester(itemKeys),
            onClick = { ItemClickAction(index, 2, selectionState, focusState).invoke() },
            onSelect = { ItemSelectAction(onItemAction, channel, index, 1).invoke() },
            onFocus = { GroupSelectAction(index,groups,onSelect,visibleState,sections,listState,coroutineScope, pendingState, focusState, focusRequesters ).invoke(it) },
            onDismiss = { DismissAction(onDismiss, channel, 3).invoke() },
        )
    }
}
