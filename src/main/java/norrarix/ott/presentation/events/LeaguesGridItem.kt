/*
 * Renders the grid cell at an index as a card for that league.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class LeaguesGridItem(private val items: List<League>, private val onLeagueClick: (League) -> Unit) :
    @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The league is captured here, so the card's click callback reports this cell's league.
        val league = items[index]
        LeagueCard(league) { onLeagueClick(league) }
    }
}
