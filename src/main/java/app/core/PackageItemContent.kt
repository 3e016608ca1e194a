/*
 * Builds one lazy list row per package, each wired to the same shared expansion, focus,
 * scroll-target and hover state. The click and long-click actions take the row index, while the
 * event handler also gets the channel list, sections, rows, list state, coroutine scope and
 * channel focus requesters. Those inputs let the handler move into the channel list and scroll to
 * it.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal fun LazyListScope.packageItems(
    packages: List<IptvPackage>,
    selectedPackage: IptvPackage?,
    onPackageSelected: (IptvPackage) -> Unit,
    channels: List<IptvChannel>,
    enabled: Boolean,
    sections: List<Any?>,
    rows: List<Any?>,
    listState: LazyListState,
    channelFocusRequesters: MutableMap<String, FocusRequester>,
    scope: CoroutineScope,
    onViewAll: () -> Unit,
    focusRequesters: MutableMap<String, FocusRequester>,
    isExpanded: MutableState<Boolean>,
    focusedKey: MutableState<Int>,
    scrollTarget: MutableState<Int>,
    hoveredItem: MutableState<Int>
) {
    itemsIndexed(packages) { index, item ->
        val isSelected = selectedPackage?.id == item.id
        val packageFocus = getOrCreateFocusRequester(item.id, focusRequesters)
        // Index is the only remember key, so this action is rebuilt only when the row's position
        // changes.
        val onClick = remember(index) { ItemClickAction(index, 0, isExpanded, focusedKey) }
        val onLongClick = remember(onPackageSelected, item, index) { ItemClickAction2(onPackageSelected, item, isExpanded, index) }
        overlayListItem(
            label = item.label,
            icon = null,
            isSelected = isSelected,
            subtitle = item.subtitle,
            focusRequester = packageFocus,
            onClick = onClick,
            onLongClick = onLongClick,
            onEvent = remember(channels, index, enabled, sections, rows, listState, channelFocusRequesters, scope, onViewAll) {
                ItemEventHandler(index, channels, scrollTarget, onViewAll, enabled, sections, rows, listState = listState, scope = scope, hoveredItem = hoveredItem, focusedKey = focusedKey, focusRequesters = channelFocusRequesters)
            }
        )
    }
}
