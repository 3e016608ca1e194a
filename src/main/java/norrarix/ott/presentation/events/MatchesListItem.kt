/*
 * Renders the list row at an index as a match card, passing it the match and the click callback
 * unchanged.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// A composable lambda, not a class implementing the function type: the lazy list calls item
// content through the compiled composable signature, which such a class does not implement.
fun MatchesListItem(
    items: List<YsMatchItem>,
    onMatchClick: (YsMatchItem) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    MatchCard(items[index], onMatchClick)
}
