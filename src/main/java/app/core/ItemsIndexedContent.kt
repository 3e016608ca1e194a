/*
 * Builds one row of a lazy dub variant list from its index and adds a subtitle string to Arabic
 * variants. When auto focus is on, only the first row gets the focus setup. Clicking a row reports
 * its variant, while the second action flips a shared expanded flag.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import norrarix.ott.R

class ItemsIndexedContent(
        val items: List<DubVariant>,
        val autoFocus: Boolean,
        val focusRequester: FocusRequester,
        val itemList: List<DubVariant>,
        val onItemClick: (DubVariant) -> Unit,
        val expandedState: MutableState<Boolean>,
    ) : @Composable (LazyItemScope, Int) -> Unit {
        @Composable
        override fun invoke(p1: LazyItemScope, p2: Int) {
            val item = items[p2]
            val isArabic = ComposeListScreen.isArabic(item)
            val sub = if (isArabic) stringResource(R.string.picker_arabic_sub) else null
            // Only the first row takes the focus requester when auto focus is on.
            val requester = if (autoFocus && p2 == 0) focusRequester else null
            val focusable = autoFocus && p2 == 0
            // The last-row flag is checked against itemList, while the row's item is looked up in
            // items.
            val isLast = p2 == itemList.lastIndex
            val onClick = remember(onItemClick, item) { { onItemClick(item) } }
            // With no keys, this toggle is created once and kept across recompositions of the row.
            val onPr = remember { { expandedState.value = !expandedState.value } }
            ComposeListScreen.listItem(
                item.label,
                sub,
                requester,
                focusable,
                isLast,
                true,
                onClick,
                onPr
            )
        }

    }
