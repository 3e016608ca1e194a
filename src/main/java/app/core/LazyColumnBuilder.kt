/*
 * Fills a lazy list in one of two modes chosen by the shared expanded state. When expanded, it
 * shows an overlay header once loading has finished, then one episode row per entry in items. When
 * collapsed, it lists fallbackItems as server rows that carry the autoplay, compact and retry
 * options. Keys and content types come from providers built on the same list that each row indexes
 * into, so counts and keys stay in step.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import norrarix.ott.data.remote.aflaam.ServerGroup

class LazyColumnBuilder(
    private val isLoading: Boolean,
    private val items: List<ChannelItem2>,
    private val fallbackItems: List<ChannelItem2>,
    private val expanded: MutableState<Boolean>,
    private val focusRequester: FocusRequester,
    private val serverGroup: ServerGroup,
    private val onServerSelected: (ServerGroup) -> Unit,
    private val onEpisodeSelected: (ChannelItem2) -> Unit,
    private val isAutoplay: Boolean,
    private val isCompact: Boolean,
    private val onRetry: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        if (ComposeListScreen.isExpanded(expanded)) {
            if (!isLoading) {
                // A constant key lets the list treat the header as the same item each time it
                // comes back after loading.
                scope.item(key = "__dub_default__") {
                    TvOverlayContent(focusRequester, items, serverGroup, onServerSelected, expanded)
                }
            }
            // Each row looks its item up by index in items, so count must be items.size or lookups
            // would go out of range.
            scope.items(
                count = items.size,
                key = ItemKeyProvider(items, 7, IndexedFunction2(17)),
                contentType = ItemContentTypeProvider(items, 9),
            ) { index ->
                ItemsIndexedContent(items, isLoading, focusRequester, items, onEpisodeSelected, expanded)
                    .invoke(this, index)
            }
        } else {
            // Collapsed mode reads neither items nor isLoading; only fallbackItems drives the
            // rows.
            scope.items(
                count = fallbackItems.size,
                key = ItemKeyProvider(fallbackItems, 8, IndexedFunction2(18)),
                contentType = ItemContentTypeProvider(fallbackItems, 10),
            ) { index ->
                ServerItemContent(
                    fallbackItems, isAutoplay, serverGroup, isCompact,
                    focusRequester, fallbackItems, onServerSelected, onRetry, expanded,
                ).invoke(this, index)
            }
        }
    }
}
