/*
 * Renders a horizontally scrolling row of mixed media items, picking a card composable by each
 * item's runtime type and sending every tap to one shared click callback with the original item.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

class LazyRowItem(
    private val items: List<Any>,
    private val onItemClick: (Any) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Content padding insets the first and last cards by 16dp, while spacedBy puts 10dp only
        // between neighbouring cards.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(items) { item ->
                when (item) {
                    is Movie -> PosterCard(
                        item = item,
                        onClick = { onItemClick(item) }
                    )
                    is Anime -> BannerCard(
                        anime = item,
                        onClick = { onItemClick(item) }
                    )
                    is DCartoon -> DCartoonCard(
                        cartoon = item,
                        onClick = { onItemClick(item) }
                    )
                    is Serie -> PosterCard(
                        item = item.toDomain(),
                        onClick = { onItemClick(item) }
                    )
                }
            }
        }
    }
}
