/*
 * Draws a league header above a match list, passing the league name, the logo and the size of the
 * given match list as the count.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MatchesListHeader(private val league: String, private val logo: String, private val matches: List<YsMatchItem>) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) =
        LeagueHeader(
            league = league,
            leagueLogo = logo,
            count = matches.size
        )
}
