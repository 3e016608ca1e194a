/*
 * Shows a list as one horizontally scrolling row inside a lazy list item, with a click callback
 * passed to each entry.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

/** List item that shows [items] in a horizontal row. */
class TvDetailRowItem(
    private val items: List<Any?>,
    private val onClick: (Any?) -> Unit
) {
    @Composable
    fun Content(scope: LazyItemScope) {
        // The row content is remembered with items and onClick as keys, so it is rebuilt only when
        // either one changes. Padding of 16 dp is applied on both horizontal edges.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = SpacerHelper.spacedBy(10, Arrangement),
            content = remember(items, onClick) { LazyListContentBuilder(items, 5, onClick) } as LazyListScope.() -> Unit
        )
    }
}
