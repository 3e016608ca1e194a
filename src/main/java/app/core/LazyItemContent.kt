/*
 * Draws one lazy-list row as an EventCard for the item at the given index. The row counts as
 * selected when its id matches the current selection's id, and its focus requester is looked up by
 * item id so it follows the item and not the position. The click, select and focus-change actions
 * are remembered, so recomposition rebuilds them only when their listed keys change.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class LazyItemContent(
    val items: List<ChannelItem2>,
    val selection: IptvChannel?,
    val itemContent: Function2<Any?, Any?, Any?>,
    val itemKeys: List<Any>,
    val itemTypes: List<Any>,
    private val listState: LazyListState,
    private val indexMap: Map<String, Int>,
    private val scope: CoroutineScope,
    private val onReset: () -> Unit,
    private val focusRequesters: Map<String, FocusRequester>,
    private val focused: MutableState<Boolean>,
    private val expanded: MutableState<Boolean>,
    private val hovered: MutableState<Boolean>,
    private val visible: MutableState<Boolean>,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // A null selection leaves every row unselected.
        val isSelected = selection?.id == item.id
        val focusRequester = getOrCreateFocusRequester(item.id, focusRequesters)
        EventCard(
            item = item,
            isSelected = isSelected,
            focusRequester = focusRequester,
            onClick = remember(index) { ItemClickAction(index, 1, focused, expanded) },
            onItemSelected = remember(itemContent, item, index) { ItemSelectAction(itemContent, item, index, 0) },
            onFocusChanged = remember(itemKeys, index, itemTypes, listState, indexMap, scope, onReset) {
                // The MutableState holders passed here are not remember keys, so swapping one for
                // a new instance would not rebuild this action.
                ItemFocusAction(index, itemKeys, onReset, hovered, itemTypes, listState, scope, visible, expanded, indexMap)
            },
        )
    }
}
