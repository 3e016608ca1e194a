/*
 * Supplies the content for one index of a lazy list, and kind picks which branch renders it. Each
 * branch casts the entry and target to its own type: Movie or TvShow with a NavController for the
 * two card branches, YsMatchItem with a FocusRequester for rows. If kind, items and target don't
 * match, the cast throws ClassCastException. itemScope is never read.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.TvShow
import norrarix.ott.presentation.events.YsMatchItem

// kind 0: movie grid item, kind 1: TV show grid item, otherwise: match list row
internal class ItemContentLambda(
    private val items: List<Any?>,
    private val target: Any?,
    private val kind: Int,
) {
    @Composable
    operator fun invoke(itemScope: Any?, index: Int) {
        when (kind) {
            0 -> Box(
                modifier = Modifier.padding(start = 7.dp, top = 16.dp, end = 7.dp, bottom = 8.dp),
            ) {
                // Cards are never shown selected here. The click action is remembered per target
                // and entry, so recomposition reuses it until either changes.
                MediaCard(
                    imageUrl = (items[index] as Movie).posterPath,
                    title = (items[index] as Movie).title,
                    rating = (items[index] as Movie).voteAverage,
                    isSelected = false,
                    onClick = remember(target, items[index]) {
                        // Cast inside the remember block, so a wrong target type fails only when
                        // the action is first built.
                        MovieClickAction(target as NavController, items[index] as Movie)
                    },
                )
            }
            1 -> Box(
                modifier = Modifier.padding(start = 7.dp, top = 16.dp, end = 7.dp, bottom = 8.dp),
            ) {
                MediaCard(
                    imageUrl = (items[index] as TvShow).posterPath,
                    title = (items[index] as TvShow).name,
                    rating = (items[index] as TvShow).voteAverage,
                    isSelected = false,
                    onClick = remember(target, items[index]) {
                        ShowClickAction(target as NavController, items[index] as TvShow)
                    },
                )
            }
            else -> {
                val item = items[index] as YsMatchItem
                // Row 0 uses the caller's requester so default focus can land on the first row.
                // Other rows get a requester that is created once and kept across recompositions.
                val focusReq = if (index == 0) target as FocusRequester else remember { FocusRequester() }
                TvMatchRow(item = item, defaultFocusRequester = focusReq)
            }
        }
    }
}
