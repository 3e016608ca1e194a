/*
 * Renders the list row at an index as a match card, passing it the match and the click callback
 * unchanged.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MatchesListItem(
    private val items: List<YsMatchItem>,
    private val onMatchClick: (YsMatchItem) -> Unit
) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) =
        MatchCard(items[index], onMatchClick)
}
