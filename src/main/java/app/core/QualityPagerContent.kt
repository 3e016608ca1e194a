/*
 * Supplies the body of each pager page as a LazyColumn with 8dp spacing. Page 0 lists items with a
 * click callback, and every other page lists qualities with select and dismiss callbacks. The
 * builder for each page is remembered, so it is rebuilt only when one of its keyed inputs changes.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

class QualityPagerContent(
    private val items: List<Any?>,
    private val onItemClick: (Any?) -> Unit,
    private val qualities: List<Any?>,
    private val onQualitySelected: (Any?) -> Unit,
    private val onDismiss: (Any?, Any?) -> Unit,
    private val callbacks: ContentStateHolder,
    private val scope: CoroutineScope,
    private val title: String,
    private val expanded: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = if (page == 0) {
                remember(items, onItemClick) { LazyListContentBuilder(items, 4, onItemClick) }
            } else {
                // expanded and snackbarHostState are passed in but are not keys, so replacing only
                // one of them keeps the builder already remembered.
                remember(qualities, onQualitySelected, onDismiss, callbacks, scope, title) {
                    PagerItemLambda(qualities, onQualitySelected, onDismiss, callbacks, scope, title, expanded, snackbarHostState, 1)
                }
            }
        )
    }
}
