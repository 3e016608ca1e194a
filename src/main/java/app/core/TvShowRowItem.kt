/*
 * Renders the item at one index of a paged TV show list. A loaded show becomes a MediaCard, and a
 * slot that is still null becomes a fixed-size placeholder box.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import norrarix.ott.domain.model.TvShow

/** Item content of a paged TV show row. */
class TvShowRowItem(
    val items: LazyPagingItems<TvShow>,
    val onShowClick: (TvShow) -> Unit,
    val enabledState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Reading through LazyPagingItems' get also reports the access to paging, which can start
        // loading more pages. A slot that has not loaded yet returns null.
        val item = items[index]
        if (item != null) {
            // enabledState.value is read during composition, so changing it recomposes the card,
            // and the click lambda captures this exact item.
            MediaCard(
                imageUrl = item.posterPath,
                title = item.name,
                rating = item.voteAverage,
                enabled = enabledState.value,
                onClick = { onShowClick(item) }
            )
        } else {
            // Placeholder for loading item
            Box(
                modifier = Modifier
                    .width(130.dp)
                    .height(194.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color.White.copy(alpha = 0.05f))
            )
        }
    }
}
