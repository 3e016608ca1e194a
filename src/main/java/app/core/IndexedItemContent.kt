/*
 * Renders the filter chip for one index of a lazy list of language options, marking it chosen when
 * the query text equals the option's code. The requesters array is read at the same index as
 * matches, so both must have at least as many entries as the list has items. Focus and click
 * handlers are built once per set of keys and handed to the chip, and the click handler receives
 * the shared query state.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class IndexedItemContent(
    private val matches: List<LanguageOption>,
    private val requesters: Array<FocusRequester>,
    private val extraItems: List<Any?>,
    private val isFirstRow: Boolean,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val onFocus: () -> Unit,
    private val query: MutableState<String>,
    private val firstRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val lo = matches[index]
        val label = lo.label
        // Exact string match, so an empty query marks a chip only if its code is also empty.
        val isQueried = query.value == lo.code
        val requester = requesters[index]

        // The handler object is kept across recompositions and rebuilt only when one of these keys
        // changes.
        val focusAction = remember(index, extraItems, isFirstRow, scope, onFocus, listState) {
            IndexedFocusAction(index, extraItems, isFirstRow, scope, onFocus, listState, firstRequester)
        }

        val clickAction = remember(lo, scope, listState) {
            RowClickAction(lo, scope, query, listState)
        }

        TvFilterChip(
            label = label,
            isQueried = isQueried,
            focusRequester = requester,
            onFocused = focusAction,
            onClick = clickAction,
        )
    }
}
