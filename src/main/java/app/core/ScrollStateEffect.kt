/*
 * Unless the focused tab is PACKAGES, resets the owner's column index to 0 and scrolls the list to
 * its first item, ignoring any scroll failure.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

class ScrollStateEffect(
    private val owner: FocusStateHolder,
    private val listState: LazyListState,
) {
    suspend fun run(scope: CoroutineScope) {
        if (owner.tabState.value == FocusTarget.PACKAGES) return
        owner.setColumnIndex(0)
        runCatching { listState.scrollToItem(0, 0) }
    }
}
