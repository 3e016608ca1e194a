/*
 * Renders the grid cell at an index as a card for that league.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

// A composable lambda, not a class implementing the function type (see MatchesListItem).
fun LeaguesGridItem(items: List<League>, onLeagueClick: (League) -> Unit): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    // The league is captured here, so the card's click callback reports this cell's league.
    val league = items[index]
    LeagueCard(league) { onLeagueClick(league) }
}
