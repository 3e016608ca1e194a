/*
 * Grid cell drawing one episode button whose number is the zero-based index plus one, so i = 0
 * shows episode 1.
 */
package app.core

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import norrarix.ott.domain.model.Season

@Composable
fun LazyGridItemScope.SeasonEpisodeItem(i: Int, selected: Boolean, onEpisodeClick: (Season, Int) -> Unit, season: Season) {
    val episodeNum: Int = i + 1
    // The click action is rebuilt only when one of these four keys changes.
    val onClick = remember(selected, onEpisodeClick, season, episodeNum) {
        EpisodeSelectAction(selected, onEpisodeClick, season, episodeNum)
    }
    episodeNumberButton(episodeNum, onClick, selected)
}
