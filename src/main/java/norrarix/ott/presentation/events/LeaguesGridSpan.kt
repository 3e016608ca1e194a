/*
 * Adapts a span function that takes a league into the index-based form a lazy grid expects,
 * looking up the league at each index in the given list.
 */
package norrarix.ott.presentation.events

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LeaguesGridSpan(
    private val span: (LazyGridItemSpanScope, League) -> GridItemSpan,
    private val items: List<League>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
